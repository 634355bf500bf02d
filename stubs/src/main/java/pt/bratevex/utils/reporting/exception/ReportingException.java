// Stand-in for the ReportingException error the module declares or catches.
package pt.bratevex.utils.reporting.exception;

public class ReportingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportingException(String message) {
		super(message);
	}

	public ReportingException(Throwable cause) {
		super(cause);
	}

	public ReportingException(String message, Throwable cause) {
		super(message, cause);
	}
}
