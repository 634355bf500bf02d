// Stand-in for the framework's row of a properties editor: a key, its label, type, value (custom or default) and list of values.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

import java.util.Map;

public class PropertiesEditorItem {

	private String name;

	private String label;

	private String itemType;

	private String value;

	private boolean customValue;

	private String lovAjaxEvent;

	private Map<String, String> lovValues;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isCustomValue() {
		return customValue;
	}

	public void setCustomValue(boolean customValue) {
		this.customValue = customValue;
	}

	public String getLovAjaxEvent() {
		return lovAjaxEvent;
	}

	public void setLovAjaxEvent(String lovAjaxEvent) {
		this.lovAjaxEvent = lovAjaxEvent;
	}

	public Map<String, String> getLovValues() {
		return lovValues;
	}

	public void setLovValues(Map<String, String> lovValues) {
		this.lovValues = lovValues;
	}
}
