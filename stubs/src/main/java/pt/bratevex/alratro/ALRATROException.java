// Stand-in for the data model's error.
package pt.bratevex.alratro;

public class ALRATROException extends Exception {

	private static final long serialVersionUID = 1L;

	public ALRATROException(String message) {
		super(message);
	}

	public ALRATROException(String message, String detail) {
		super(message + (detail == null ? "" : ": " + detail));
	}

	public ALRATROException(Throwable cause) {
		super(cause);
	}
}
