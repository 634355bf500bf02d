/*
 * Adds a link column to a grid: for each record, getValue builds a link that calls the JavaScript
 * function openItems with the record's ID_PLANO_PAGTO and ID attributes. getContributions defines
 * that function on the page, so the links depend on its contribution being rendered. openItems
 * reloads the items_grid store with both ids as request parameters and then calls funcitemsDialog.
 * Both of those names must exist in the page's script.
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public  class ItemsCalc  extends AbstractCalcField {

	/**
	 * Labels passed in through the constructor; getValue reads the "items" key and passes it twice
	 * to the link builder.
	 */
	Map<String, String> messages;

	/**
	 * @param messages
	 */
	public ItemsCalc(Map<String, String> messages) {

		this.messages = messages;
	}

	/**
	* @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getContributions(pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext, java.lang.String)
	*/
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		// Starts from the base class's contributions so they are kept, then appends the script
		// contribution to that same list.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("itemsPlanoPagamento");

		StringBuffer snippet = new StringBuffer();
		// The parameter names idPlanoPagamento and idPlanoPrestacao become the store reload
		// params, so the server side reading them must use the same names.
		snippet.append("function openItems(idPlanoPagamento,idPlanoPrestacao){\n");
		snippet.append("    items_grid.store.reload({params:{idPlanoPagamento:idPlanoPagamento,idPlanoPrestacao:idPlanoPrestacao}});\n");
		snippet.append("    funcitemsDialog();\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);

		return contributions;
	}

	/**
	 * @see pt.bratevex.utils.classPath.IFlyWeight#getOrderByField()
	 */
	public String getOrderByField() {

		return null;
	}

	/**
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcField#getValue(java.lang.Object, java.lang.String)
	 */
	public String getValue(Object record, String calcFieldID) {

		// The unchecked cast requires every grid record to be a GenericBeanAttributes; any other
		// type throws ClassCastException.
		GenericBeanAttributes planoPrest = (GenericBeanAttributes) record;

		// Ids are inserted unquoted, e.g. ID_PLANO_PAGTO 12 and ID 3 give the href
		// "javascript:openItems(12,3);".
		return TagLibUtils.getLink("javascript:openItems(" + planoPrest.getAttributeAsString("ID_PLANO_PAGTO") + "," + planoPrest.getAttributeAsString("ID") + ");",
				null, messages.get("items"), messages.get("items"), null, null);
	}
}
