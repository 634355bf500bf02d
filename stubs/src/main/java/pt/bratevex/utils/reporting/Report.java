// Stand-in for the reporting utilities' report: a JasperReports template compiled at run time, filled and exported.
package pt.bratevex.utils.reporting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import pt.bratevex.utils.reporting.exception.ReportingException;

/**
 * Compiles the template from the class path, or from the file system when it is not found there,
 * at the first fill if it was not compiled yet. Export needs a prior fill and writes PDF whatever
 * format is passed.
 */
public class Report {

	private String templatePath;

	private Map<String, Object> parameters = new HashMap<String, Object>();

	private JasperReport compiled;

	private JasperPrint print;

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = new HashMap<String, Object>(parameters);
	}

	public void compileReport() throws ReportingException {
		InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(templatePath.replaceAll("^/+", ""));
		try (InputStream in = resource != null ? resource : new FileInputStream(templatePath)) {
			compiled = JasperCompileManager.compileReport(in);
		} catch (IOException | JRException e) {
			throw new ReportingException("Report template " + templatePath, e);
		}
	}

	public void fillReportFromConnection(Connection connection) throws ReportingException {
		if (compiled == null)
			compileReport();
		try {
			print = JasperFillManager.fillReport(compiled, parameters, connection);
		} catch (JRException e) {
			throw new ReportingException(e);
		}
	}

	public void export(ReportExportFormat format, OutputStream out) throws ReportingException {
		if (print == null)
			throw new ReportingException("No report was filled" + (templatePath == null ? "" : " from " + templatePath));
		try {
			JasperExportManager.exportReportToPdfStream(print, out);
		} catch (JRException e) {
			throw new ReportingException(e);
		}
	}
}
