// Stand-in for the framework's calculated column that shows an attribute, or a text when it is null (or, with three arguments, empty).
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;

public class NVL extends AbstractCalcField {

	private final String attribute, valueIfNull, valueIfEmpty;

	public NVL(String attribute, String valueIfNull) {
		this(attribute, valueIfNull, null);
	}

	public NVL(String attribute, String valueIfNull, String valueIfEmpty) {
		this.attribute = attribute;
		this.valueIfNull = valueIfNull;
		this.valueIfEmpty = valueIfEmpty;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = AbstractBeanAttributesFromPOJO.asString(MemoryQuery.attribute(record, attribute));
		if (value == null)
			return valueIfNull;
		return value.isEmpty() && valueIfEmpty != null ? valueIfEmpty : value;
	}
}
