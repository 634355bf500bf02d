// Part of the host stand-in: a request's parameters, REST verb and session.
package pt.bratevex.dif.host;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.RESTAction;

public class DIFRequest implements IDIFRequest {

	private final Map<String, Object> parameters;

	private final RESTAction restAction;

	private final IDIFSession session;

	public DIFRequest(Map<String, Object> parameters, RESTAction restAction, IDIFSession session) {
		this.parameters = parameters;
		this.restAction = restAction;
		this.session = session;
	}

	@Override
	public Object getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public RESTAction getRestAction() {
		return restAction;
	}

	@Override
	public IDIFSession getSession() {
		return session;
	}
}
