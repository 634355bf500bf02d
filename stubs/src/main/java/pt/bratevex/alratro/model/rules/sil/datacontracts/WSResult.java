// Stand-in for the rules' data contract of a web service's answer: whether it ran and its message.
package pt.bratevex.alratro.model.rules.sil.datacontracts;

public class WSResult {

	private boolean successfulExecution;

	private String message;

	public boolean isSuccessfulExecution() {
		return successfulExecution;
	}

	public void setSuccessfulExecution(boolean successfulExecution) {
		this.successfulExecution = successfulExecution;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
