// Stand-in for the IdentityManagerException error the module declares or catches.
package pt.bratevex.dif.exception.security;

public class IdentityManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public IdentityManagerException(String message) {
		super(message);
	}

	public IdentityManagerException(Throwable cause) {
		super(cause);
	}

	public IdentityManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
