// Stand-in for the framework's answer to a grid's REST action: success, a message and the record as it is now.
package pt.bratevex.dif.presentation.restfull;

public class RESTfullResponse {

	private final boolean success;

	private final String message;

	private final Object data;

	public RESTfullResponse(String message, boolean success, Object data) {
		this.message = message;
		this.success = success;
		this.data = data;
	}

	public RESTfullResponse(boolean success, Object data) {
		this(null, success, data);
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
