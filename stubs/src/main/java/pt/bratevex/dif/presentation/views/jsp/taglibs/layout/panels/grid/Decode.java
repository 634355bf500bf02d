// Stand-in for the framework's calculated column that decodes an attribute's value into a label ("value1,label1,value2,label2,...").
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;

public class Decode extends AbstractCalcField {

	private final String attribute;

	private final String[] decodes;

	public Decode(String attribute, String decodes) {
		this.attribute = attribute;
		this.decodes = decodes.split(",");
	}

	@Override
	public String getOrderByField() {
		return attribute;
	}

	/** The label of the attribute's value; null (as Oracle's decode) when none is given for it. */
	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = AbstractBeanAttributesFromPOJO.asString(MemoryQuery.attribute(record, attribute));
		for (int i = 0; i + 1 < decodes.length; i += 2)
			if (decodes[i].equals(value))
				return decodes[i + 1];
		return null;
	}
}
