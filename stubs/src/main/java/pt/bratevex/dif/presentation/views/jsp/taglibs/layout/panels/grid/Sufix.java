// Stand-in for the framework's calculated column that shows an attribute followed by a text.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;

public class Sufix extends AbstractCalcField {

	private final String attribute, sufix;

	public Sufix(String attribute, String sufix) {
		this.attribute = attribute;
		this.sufix = sufix;
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		return AbstractBeanAttributesFromPOJO.asString(MemoryQuery.attribute(record, attribute)) + sufix;
	}
}
