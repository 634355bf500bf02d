// Stand-in for the reporting utilities' export formats of a report.
package pt.bratevex.utils.reporting;

public enum ReportExportFormat {
	PDF
}
