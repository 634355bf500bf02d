// Stand-in for the framework's page tag base (its controller settings).
package pt.bratevex.dif.presentation.views.jsp.taglibs;

public class AbstractDIFTag {

	/** The HTTP controller's settings: the host serves documents at "doc". */
	public static class HttpControllerConfig {

		public String getListenerDocName() {
			return "doc";
		}
	}

	public static HttpControllerConfig getHttpControllerConfig() {
		return new HttpControllerConfig();
	}
}
