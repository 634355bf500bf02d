/*
 * Renders the selection cell for each shopping-cart item. The cell is either a checkbox that adds
 * or removes the item on the client, or a disabled icon whose message explains why the item cannot
 * be paid. getContributions puts the toogleItem function in the page head, and each checkbox built
 * by getValue calls it on click. The cart, the payment plan, the list of items with payments in
 * progress and the global CXA configuration together decide which cell a row gets.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.utils.config.ConfigurationException;

public class SeleccaoPagamentoCalc extends AbstractCalcField {

	Map<String, String> messages;
	PlanoPagamentos planoPagamentos;
	ShoppingCart shoppingCart;
	ISIGESInstance alratro;

	/**
	 * Item ids, as text, whose online payment is already in progress, and when this is null that
	 * check is skipped.
	 */
	ArrayList<String> waitingPaymentsForItems = null;

	public SeleccaoPagamentoCalc(ShoppingCart shoppingCart,
			PlanoPagamentos planoPagamentos, Map<String, String> messages,
			ArrayList<String> waitingPaymentsForItems, ISIGESInstance alratro) {

		this.messages = messages;
		this.shoppingCart = shoppingCart;
		this.planoPagamentos = planoPagamentos;
		this.waitingPaymentsForItems = waitingPaymentsForItems;
		this.alratro = alratro;
	}

	@Override
	public List<IDocumentContribution> getContributions(
			IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {

		List<IDocumentContribution> list = super.getContributions(tag,
				calcFieldID);

		StringBuffer buffer = new StringBuffer();
		// Forwards the checkbox state to addItemfunc or removeItemfunc, which the page must
		// define, passing item id, institution id and checkbox id as one object.
		buffer.append("function toogleItem(sender, varCodeItem, varIdFinanceira, varInputId) {\n");
		buffer.append("    if (sender.checked) addItemfunc({id:varCodeItem,idFinanceira:varIdFinanceira,inputId:varInputId});\n");
		buffer.append("    else                removeItemfunc({id:varCodeItem,idFinanceira:varIdFinanceira,inputId:varInputId});\n");
		buffer.append("}");

		JavaScriptDocumentContribution contrib = new JavaScriptDocumentContribution(
				"toogleItem");
		// Placed in the head so the function is declared before any row's onclick can call it.
		contrib.setScope(ScriptletScope.HEAD);
		contrib.addJavaScriptSnippet(buffer.toString());
		contrib.setOrder(1000);
		list.add(contrib);

		return list;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		ShoppingCartItem item = (ShoppingCartItem) record;
		String action = "";
		try {

			// Defaults to available, and only when multiple financial institutions are enabled
			// does the cart decide for each institution.
			Boolean pagamentosInstituicaoFinanceiraAvailable = true;
			if (CXAConfiguration.getInstance()
					.getMultiInstituicaoFinanceiraAtivo()) {
				pagamentosInstituicaoFinanceiraAvailable = shoppingCart
						.isPagamentoOnlineDisponivelInstituicaoFinanceira(item
								.getIdIfinanceira().toString());
			}
			// Checks run in a fixed order and the first match wins: coercive collection, payment
			// in progress, institution unavailable, payment-plan installments, then the checkbox.
			if ("S".equals(item
					.getCobrancaCoerciva())) {
				action = "<img class=\"isDisabled\" src=\"img/icon_check_disabled.png\" title=\""
						+ messages.get("itemEmCobrancaCoerciva")
						+ "\"  alt=\""
						+ messages.get("itemEmCobrancaCoerciva") + "\">";
			} else if (waitingPaymentsForItems != null
					&& waitingPaymentsForItems.contains(item.getId().toString())
					&& "IM".equals(CXAConfiguration.getInstance()
							.getComportamentoPagamentosOnlineEmCurso())) {
				// Items with an online payment in progress are blocked only when the configured
				// in-progress behaviour is IM.
				action = "<img class=\"isDisabled\" src=\"img/icon_check_disabled.png\" title=\""
						+ messages.get("itemAPagamento")
						+ "\"  alt=\""
						+ messages.get("itemAPagamento") + "\">";
			} else if (!pagamentosInstituicaoFinanceiraAvailable) {
				action = "<img class=\"isDisabled\" src=\"img/icon_check_disabled.png\" title=\""
						+ messages
								.get("naoPodePagarItemInstituicaoSemPagamentosDisponiveis")
						+ "\"  alt=\""
						+ messages
								.get("naoPodePagarItemInstituicaoSemPagamentosDisponiveis")
						+ "\">";
			} else if (planoPagamentos != null
					&& planoPagamentos.getPrestacoesItemCC().containsKey(
							item.getId().toString())) {
				// Items with installments in the payment plan, keyed by item id as text, cannot be
				// paid here.
				action = "<img class=\"isDisabled\" src=\"img/icon_check_disabled.png\" title=\""
						+ messages.get("naoPodePagar")
						+ "\"  alt=\""
						+ messages.get("naoPodePagar") + "\">";
			} else {

				// For getId() 7 the checkbox gets id and name itemConta7 and passes itemConta7 as
				// the input id, so the script can find it again. It starts checked when the cart's
				// chosen items hold an entry for the item's id attribute.
				action = "<input class=\"valignmiddle\" id=\"itemConta"
						+ item.getId()
						+ "\" name=\"itemConta"
						+ item.getId()
						+ "\" "
						+ "onclick=\"toogleItem(this, '"
						+ item.getAttributeAsString("id")
						+ "', '"
						+ item.getAttributeAsString("idIfinanceira")
						+ "','itemConta"
						+ item.getId()
						+ "')\""
						+ (shoppingCart.getItemsEscolhidos().get(
								item.getAttributeAsString("id")) != null ? " checked=\"true\""
								: "") + " type=\"checkbox\" /> ";
			}
		} catch (Exception e) {
			// Any exception is only printed, and the method then returns whatever action held, an
			// empty string if the failure came before a branch assigned it.
			e.printStackTrace();
		}
		return action;
	}

}
