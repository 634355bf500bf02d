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

	/** An anchor: href, id, inner HTML, title and two sets of extra attributes (null or empty ones left out). */
	public static String getLink(String href, String id, String html, String title, String attributes, String moreAttributes) {
		StringBuilder link = new StringBuilder("<a href=\"").append(href).append('"');
		if (id != null)
			link.append(" id=\"").append(id).append('"');
		if (title != null)
			link.append(" title=\"").append(title).append('"');
		for (String extra : new String[] { attributes, moreAttributes })
			if (extra != null && !extra.isEmpty())
				link.append(' ').append(extra);
		return link.append('>').append(html).append("</a>").toString();
	}

	/** The address of a stage's document handler with parameters. */
	public static String getDocLink(String stage, String documentId, String parameters) {
		return "doc?stage=" + stage + "&_event=" + documentId + (parameters == null || parameters.isEmpty() ? "" : "&" + parameters);
	}
}
