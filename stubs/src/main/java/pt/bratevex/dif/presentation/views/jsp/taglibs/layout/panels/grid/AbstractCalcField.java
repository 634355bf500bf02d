// Stand-in for the framework's calculated grid column: a value per record, an optional sort attribute and page scripts.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractCalcField {

	public abstract String getValue(Object record, String calcFieldID) throws ConfigurationException;

	/** The attribute the column sorts by; null: not sortable. */
	public String getOrderByField() {
		return null;
	}

	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		return new ArrayList<IDocumentContribution>();
	}

	/** Called with the page's records before their values are asked for. */
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
	}
}
