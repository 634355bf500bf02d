// Stand-in for the FlowException error the module declares or catches.
package pt.bratevex.dif.rules.exceptions.flow;

public class FlowException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlowException(String message) {
		super(message);
	}

	public FlowException(Throwable cause) {
		super(cause);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
