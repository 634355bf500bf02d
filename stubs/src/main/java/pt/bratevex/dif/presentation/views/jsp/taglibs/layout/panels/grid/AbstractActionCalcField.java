// Stand-in for the framework's calculated grid column of row actions.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractActionCalcField extends AbstractCalcField {

	/** The record's actions (HTML links). */
	protected abstract List<String> getActions(Object record) throws ConfigurationException;

	/** The actions side by side. */
	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		return String.join(" ", getActions(record));
	}
}
