// Stand-in for the PaymentException error the module declares or catches.
package pt.bratevex.dif.ecommerce;

public class PaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public PaymentException(String message) {
		super(message);
	}

	public PaymentException(Throwable cause) {
		super(cause);
	}

	public PaymentException(String message, Throwable cause) {
		super(message, cause);
	}
}
