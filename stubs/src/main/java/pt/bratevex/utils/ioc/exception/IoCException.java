// Stand-in for the utilities' IoC error.
package pt.bratevex.utils.ioc.exception;

public class IoCException extends Exception {

	private static final long serialVersionUID = 1L;

	public IoCException(String message) {
		super(message);
	}
}
