// Stand-in for the framework's HTTP helpers.
package pt.bratevex.dif.utils.http;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.host.Host;

public class HttpUtils {

	/** The address the host serves the request's pages on. */
	public static String getBaseURL(IDIFContext context) {
		return "http://127.0.0.1:" + Host.setting("host.port") + "/";
	}

	/** The same address, outside a request. */
	public static String getBaseURL() {
		return getBaseURL(null);
	}
}
