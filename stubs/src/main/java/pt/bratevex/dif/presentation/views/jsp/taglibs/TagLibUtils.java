// Stand-in for the framework's page helpers: links to stages and HTML anchors.
package pt.bratevex.dif.presentation.views.jsp.taglibs;

public class TagLibUtils {

	public static String getStageLink(String stage) {
		return "page?stage=" + stage;
	}

	public static String getStageLink(String stage, String anchor, String parameters) {
		return getStageLinkWithParameters(stage, parameters) + (anchor == null || anchor.isEmpty() ? "" : "#" + anchor);
	}

	public static String getStageLinkWithParameters(String stage, String parameters) {
		return getStageLink(stage) + (parameters == null || parameters.isEmpty() ? "" : "&" + parameters);
	}

	/** An anchor: href, target, inner HTML, title, onclick and extra attributes (null ones left out). */
	public static String getLink(String href, String target, String html, String title, String onClick, String attributes) {
		StringBuilder link = new StringBuilder("<a href=\"").append(href).append('"');
		if (target != null)
			link.append(" target=\"").append(target).append('"');
		if (title != null)
			link.append(" title=\"").append(title).append('"');
		if (onClick != null)
			link.append(" onclick=\"").append(onClick).append('"');
		if (attributes != null)
			link.append(' ').append(attributes);
		return link.append('>').append(html).append("</a>").toString();
	}

	/** The address of a stage's document handler with parameters. */
	public static String getDocLink(String stage, String documentId, String parameters) {
		return "doc?stage=" + stage + "&_event=" + documentId + (parameters == null || parameters.isEmpty() ? "" : "&" + parameters);
	}
}
