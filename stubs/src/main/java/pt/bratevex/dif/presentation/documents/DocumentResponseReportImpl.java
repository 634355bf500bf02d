// Stand-in for the framework's document response of a report: the report's export in the given format.
package pt.bratevex.dif.presentation.documents;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import pt.bratevex.utils.reporting.Report;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class DocumentResponseReportImpl implements IDocumentResponse {

	private final String reportName;

	private final ReportExportFormat format;

	private final Report report = new Report();

	public DocumentResponseReportImpl(String reportName, ReportExportFormat format) {
		this.reportName = reportName;
		this.format = format;
	}

	public Report getReport() {
		return report;
	}

	public void writeData(OutputStream out) throws ReportingException {
		report.export(format, out);
	}

	@Override
	public String getMimeType() {
		return "application/pdf";
	}

	@Override
	public String getFileName() {
		return reportName + ".pdf";
	}

	@Override
	public byte[] getContent() throws ReportingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeData(out);
		return out.toByteArray();
	}
}
