// Part of the host stand-in: the context of one request to a stage (results, messages, redirect, headers).
package pt.bratevex.dif.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

public class DIFContext implements IDIFContext {

	private final DIFRequest request;

	final String stage;

	final Map<String, Object> results = new LinkedHashMap<String, Object>();

	final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

	final Map<String, String> headers = new LinkedHashMap<String, String>();

	Map<String, String> redirect;

	boolean purgeNulls = true;

	public DIFContext(String stage, DIFRequest request) {
		this.stage = stage;
		this.request = request;
	}

	public String getStage() {
		return stage;
	}

	@Override
	public void addStageResult(String name, Object value) {
		results.put(name, value);
	}

	@Override
	public Map<String, Object> getStageResults() {
		return results;
	}

	@Override
	public IDIFRequest getRequest() {
		return request;
	}

	@Override
	public IDIFSession getSession() {
		return request.getSession();
	}

	@Override
	public String getLanguage() {
		return "pt";
	}

	@Override
	public String getUserID() {
		return getSession().getUser() == null ? null : getSession().getUser().getID();
	}

	@Override
	public void addHTTPHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public void addResultMessage(String type, String title, String message, boolean popup) {
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		entry.put("type", type);
		entry.put("title", title);
		entry.put("message", message);
		messages.add(entry);
	}

	@Override
	public void addResultMessage(String type, String title, String message, boolean popup, boolean modal) {
		addResultMessage(type, title, message, popup);
	}

	@Override
	public void redirectTo(String stage) {
		redirectTo(stage, "");
	}

	@Override
	public void redirectTo(String stage, String parameters) {
		redirect = new LinkedHashMap<String, String>();
		redirect.put("stage", stage);
		redirect.put("parameters", parameters);
	}

	/** The parameters as the page's form would send them, joined as name=value pairs separated by commas. */
	@Override
	public void redirectTo(String stage, Map<String, Object> parameters) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> parameter : parameters.entrySet())
			text.append(text.length() > 0 ? "," : "").append(parameter.getKey()).append('=').append(parameter.getValue());
		redirectTo(stage, text.toString());
	}

	public Map<String, String> getRedirect() {
		return redirect;
	}

	@Override
	public void setPurgeNullValuesFromJSONResponse(boolean purge) {
		purgeNulls = purge;
	}
}
