// Stand-in for the utilities' item of a configuration bean: a property (its key, name, type, default and whether it is private).
package pt.bratevex.utils.config;

import java.util.Map;

public class ConfigItem {

	private final String key;

	private final String name;

	private final String itemClass;

	private final String defaultValue;

	private final boolean isPrivate;

	public ConfigItem(String key, String name, String itemClass, String defaultValue, boolean isPrivate) {
		this.key = key;
		this.name = name;
		this.itemClass = itemClass;
		this.defaultValue = defaultValue;
		this.isPrivate = isPrivate;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	/** No annotation of the stand-in describes an item. */
	public String getDescription() {
		return null;
	}

	public String getItemClass() {
		return itemClass;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	/** No annotation of the stand-in gives an item a list of values. */
	public String getLovAjaxEvent() {
		return null;
	}

	public Map<String, String> getLovValues() {
		return null;
	}
}
