// Stand-in for the CryptoException error the module declares or catches.
package pt.bratevex.utils.crypto.exeption;

public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
