// Stand-in for the MissingContextException error the module declares or catches.
package pt.bratevex.dif.rules.exceptions;

public class MissingContextException extends Exception {

	private static final long serialVersionUID = 1L;

	public MissingContextException(String message) {
		super(message);
	}

	public MissingContextException(Throwable cause) {
		super(cause);
	}

	public MissingContextException(String message, Throwable cause) {
		super(message, cause);
	}
}
