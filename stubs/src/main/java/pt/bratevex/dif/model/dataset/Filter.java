// Stand-in for the framework's data set filter: an attribute path, a kind and the value as text (or SQL for FilterType.SQL).
package pt.bratevex.dif.model.dataset;

public class Filter {

	private final String attribute;

	private final FilterType type;

	private final String value;

	public Filter(String attribute, FilterType type, String value) {
		this.attribute = attribute;
		this.type = type;
		this.value = value;
	}

	public Filter(FilterType type, String sql) {
		this(null, type, sql);
	}

	public String getAttribute() {
		return attribute;
	}

	public FilterType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
