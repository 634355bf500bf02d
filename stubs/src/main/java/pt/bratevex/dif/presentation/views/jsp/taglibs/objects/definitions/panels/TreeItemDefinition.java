// Stand-in for the framework's tree node of a page.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.ArrayList;
import java.util.List;

public class TreeItemDefinition {

	private final String id;

	private final String label;

	private final List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();

	public TreeItemDefinition(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public List<TreeItemDefinition> getItems() {
		return items;
	}
}
