// Stand-in for the AuthorizationManagerException error the module declares or catches.
package pt.bratevex.dif.exception.security;

public class AuthorizationManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthorizationManagerException(String message) {
		super(message);
	}

	public AuthorizationManagerException(Throwable cause) {
		super(cause);
	}

	public AuthorizationManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
