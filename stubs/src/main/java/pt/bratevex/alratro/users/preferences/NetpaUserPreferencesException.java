// Stand-in for the NetpaUserPreferencesException error the module declares or catches.
package pt.bratevex.alratro.users.preferences;

public class NetpaUserPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetpaUserPreferencesException(String message) {
		super(message);
	}

	public NetpaUserPreferencesException(Throwable cause) {
		super(cause);
	}

	public NetpaUserPreferencesException(String message, Throwable cause) {
		super(message, cause);
	}
}
