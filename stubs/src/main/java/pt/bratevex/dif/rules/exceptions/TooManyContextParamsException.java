// Stand-in for the TooManyContextParamsException error the module declares or catches.
package pt.bratevex.dif.rules.exceptions;

public class TooManyContextParamsException extends Exception {

	private static final long serialVersionUID = 1L;

	public TooManyContextParamsException(String message) {
		super(message);
	}

	public TooManyContextParamsException(Throwable cause) {
		super(cause);
	}

	public TooManyContextParamsException(String message, Throwable cause) {
		super(message, cause);
	}
}
