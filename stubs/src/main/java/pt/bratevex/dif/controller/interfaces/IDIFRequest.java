// Stand-in for the framework's request: its parameters (names as sent), REST verb and session.
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

import pt.bratevex.dif.controller.objects.RESTAction;

public interface IDIFRequest {

	Object getParameter(String name);

	Map<String, Object> getParameters();

	RESTAction getRestAction();

	IDIFSession getSession();
}
