// Stand-in for the framework's calculated grid column joining the values of several attributes with a separator.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.dataset.MemoryQuery;

public class ConcatenateFields extends AbstractCalcField {

	private final String[] attributes;

	private final String separator;

	/** attributes: the names separated by ','. */
	public ConcatenateFields(String attributes, String separator) {
		this.attributes = attributes.split(",");
		this.separator = separator;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		List<String> values = new ArrayList<String>();
		for (String attribute : attributes) {
			Object value = MemoryQuery.attribute(record, attribute.trim());
			if (value != null && !value.toString().isEmpty())
				values.add(value.toString());
		}
		return String.join(separator, values);
	}
}
