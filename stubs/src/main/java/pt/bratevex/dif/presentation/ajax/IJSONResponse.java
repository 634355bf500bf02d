// Stand-in for the framework's AJAX response: gives the data the host writes as JSON.
package pt.bratevex.dif.presentation.ajax;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public interface IJSONResponse {

	/** Maps, lists, beans and plain values, written by the host as JSON. */
	Object getResponse(IDIFContext context) throws Exception;
}
