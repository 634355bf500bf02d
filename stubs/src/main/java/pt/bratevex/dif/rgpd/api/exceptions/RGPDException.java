// Stand-in for the RGPDException error the module declares or catches.
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDException extends Exception {

	private static final long serialVersionUID = 1L;

	public RGPDException(String message) {
		super(message);
	}

	public RGPDException(Throwable cause) {
		super(cause);
	}

	public RGPDException(String message, Throwable cause) {
		super(message, cause);
	}
}
