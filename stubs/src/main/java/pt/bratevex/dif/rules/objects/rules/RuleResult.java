// Stand-in for the framework's rule result: success, a result value and the error when it failed.
package pt.bratevex.dif.rules.objects.rules;

public class RuleResult<T> {

	private boolean success;

	private T result;

	private Exception exception;

	private String errorMessage;

	public RuleResult(boolean success) {
		this.success = success;
	}

	public RuleResult(boolean success, T result) {
		this.success = success;
		this.result = result;
	}

	public RuleResult(boolean success, T result, Exception exception) {
		this(success, result);
		this.exception = exception;
		this.errorMessage = exception == null ? null : exception.getMessage();
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
