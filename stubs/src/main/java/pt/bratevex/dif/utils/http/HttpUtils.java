// Stand-in for the framework's HTTP helpers.
package pt.bratevex.dif.utils.http;

import pt.bratevex.dif.host.Host;

public class HttpUtils {

	/** The application's address (the host's HTTP front), usable outside a request. */
	public static String getBaseURL() {
		return "http://127.0.0.1:" + Host.setting("host.port") + "/";
	}
}
