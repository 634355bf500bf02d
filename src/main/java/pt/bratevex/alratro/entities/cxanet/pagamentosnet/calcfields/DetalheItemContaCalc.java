/*
 * Renders one grid column for the items of an account in the shopping cart. Each row gets a
 * payment-reference link icon, an edit icon, or a dash, and the column adds the JavaScript that
 * its detail action runs. The constructor fixes the stage messages, the reference flag and the
 * payment plan. getValue uses all three for each row, while getContributions uses only the
 * messages to build the script.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard.StepSeleccionarItemsConta;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.ReferenciaItemscc;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class DetalheItemContaCalc extends AbstractCalcField {

	/**
	 * Shown when a row gets no icon, both for items in the payment plan and for reference rows
	 * that have no reference.
	 */
	public static final String EMPTY_VALUE = "-";
	
	private final Boolean showReferenciaMB;
	PlanoPagamentos planoPagamentos;

	Map<String, String> stageMessages;

	public DetalheItemContaCalc(Map<String, String> stageMessages,
			Boolean showReferenciaMB, PlanoPagamentos planoPagamentos) {
		this.stageMessages = stageMessages;
		this.showReferenciaMB = showReferenciaMB;
		this.planoPagamentos = planoPagamentos;
	}

	@Override
	public List<IDocumentContribution> getContributions(
			IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		// Keeps the base class contributions and appends one more, so this script is added on top
		// of whatever the parent emits.
		List<IDocumentContribution> contributions = super.getContributions(tag,
				calcFieldID);

		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution(
				"mostrarDetalheItem");

		StringBuffer snippet = new StringBuffer();

		snippet.append("function mostrarDetalheItem(){\n");
		// Reads the first selected record of the grid named pagamentos_grid, and the with block
		// lets data.descItem resolve against that record, so a row must be selected before the
		// function runs.
		snippet.append("  with (pagamentos_grid.getSelectionModel().getSelection()[0]){\n");
		// The numberRequisicao message is pasted inside single quotes as a prefix to the item
		// description.
		snippet.append("    Ext.get('descItem').dom.value = '" + stageMessages.get("numberRequisicao")+ "' + data.descItem;\n");
		snippet.append("  }\n");
		snippet.append("  funcdetalheItemConta();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);
		return contributions;
	}

	@Override
	public String getOrderByField() {
		// Builds the property path used for sorting, and with the first letters lowered this
		// yields itemscc.referenciaItemsccs.id.numberReferencia.
		return StringUtils.toLowerFirstChar(Itemscc.class.getSimpleName())
				+ "."
				+ StringUtils
						.toLowerFirstChar(ReferenciaItemscc.class.getSimpleName())
				+ "s.id."
				+ "numberReferencia";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		ShoppingCartItem item = (ShoppingCartItem) record;

		String result = EMPTY_VALUE;
		String linkText = null;

			// Items that have installments in the payment plan, keyed by business id as text, show
			// the dash whatever the other settings are.
			if (planoPagamentos != null && planoPagamentos.getPrestacoesItemCC().containsKey(item.getBusinessId().toString()))
				result = EMPTY_VALUE;
			else {
				// A null flag counts as false and leads to the edit icon.
				if (this.showReferenciaMB != null && this.showReferenciaMB) {
					// With the flag on but no reference on the item, linkText stays null and the
					// dash remains.
					if (StringUtils.isNotBlank(item.getReferencia())) {
						String docURL = TagLibUtils
								.getDocLink(
										StepSeleccionarItemsConta.class
												.getSimpleName(), "docDocumentoPagamentoReferencias",
										"idFinanceiraRefMB" + "="
												+ item.getIdIfinanceira()
												+ "&"
												+ "numberReferenciaRefMB"
												+ "="
												+ item.getReferencia());
	
						String referenciaTitle = stageMessages.get("referenciaTitle");
	
						linkText = TagLibUtils.getLink(docURL,
								"doc" + item.getReferencia(),
								" <img  src=\"img/simb_mb.png\" width=\"16\" />",
								referenciaTitle, "class=\"borderNone\"", "");
					}
				}
				else {
					// The alt text joins business id and description, so business id 42 and
					// description Propina give 42-Propina.
					linkText = "<img src=\"img/icon_edit.png\" alt=\""+ Long.valueOf(item.getBusinessId().longValue()) + "-" + item.getDescItem() + "\">";
				}

				if (linkText != null)
					result = linkText;
			}


		return result;
	}

}
