/*
 * Builds the description cell of a shopping-cart row. It takes the item's description, adds a link
 * to the payment plan when the item belongs to that plan, and adds at most one status icon. Icon
 * checks go in order and the first match wins: coercive collection, then an awaiting-payment item,
 * then an institution without online payment. For example, an item both in coercive collection and
 * in the waiting list shows only the flag.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.ArrayList;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;

public class DescItemCalc extends AbstractCalcField {
	Map<String,String> messages;
	PlanoPagamentos planoPagamentos = null;
	ShoppingCart shoppingCart;
	/**
	 * Holds item ids as strings and is compared against item.getId() to show the awaiting-payment
	 * icon. When null, that icon is never shown.
	 */
	ArrayList<String> waitingPaymentsForItems = null;
	
	public DescItemCalc(PlanoPagamentos planoPagamentos, Map<String, String> messages, ArrayList<String> waitingPaymentsForItems,
			ShoppingCart shoppingCart) {
		this.shoppingCart = shoppingCart;
		this.planoPagamentos = planoPagamentos;
		this.messages      = messages;	
		this.waitingPaymentsForItems = waitingPaymentsForItems;
	}
	
	/**
	 * Sorting this column uses the plain description, not the HTML built in getValue.
	 */
	public String getOrderByField() {
		return "descItem";
	}

	public String getValue(Object record, String calcFieldID) {

		ShoppingCartItem item = (ShoppingCartItem) record;
		String idFinanceira = null;
		String result = item.getDescItem();
		try {
			// Stays true unless multi-institution mode is on, so the warning icon can appear only
			// in that mode.
			Boolean pagamentosInstituicaoFinanceiraAvailable = true;
			if(CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo()){
				pagamentosInstituicaoFinanceiraAvailable = shoppingCart.isPagamentoOnlineDisponivelInstituicaoFinanceira(item.getIdIfinanceira().toString());
			} 
			// The plan link needs planoPagamentos; without it, items with the id prefix
			// "PrestacaoPP:" get no link and still get their status icon below.
			if (planoPagamentos != null && (planoPagamentos.getPrestacoesItemCC().containsKey(item.getBusinessId().toString()) || item.getId().startsWith("PrestacaoPP:"))) {
				result += " - " + "("+TagLibUtils.getLink("page?stage=DetalhePlanoPagamento&idPlanoPagamento=" + planoPagamentos.getIdPlanoPagamentos()+"&fromStage=StepSeleccionarItemsConta", null,
						        messages.get("planoPagamentos"), messages.get("planoPagamentos"), null,
						        null)+")";
				
			}
			if ("S".equals(item.getCobrancaCoerciva())) {
				result += " <img class=\"disabled\" width=\"15\" src=\"img/icongeral_flag.png\" title=\"" + messages.get("itemEmCobrancaCoerciva") + "\">";
			} else if (waitingPaymentsForItems != null && waitingPaymentsForItems.contains(item.getId().toString())) {
				result += " <img class=\"isDisabled\" width=\"15\" src=\"img/icongeral_validating.png\" title=\"" + messages.get("itemAPagamento") + "\">";
			} else if(!pagamentosInstituicaoFinanceiraAvailable){
				result += " <img class=\"isDisabled\" width=\"15\" src=\"img/icongeral_warning.png\" title=\"" + messages.get("naoPodePagarItemInstituicaoSemPagamentosDisponiveis") + "\">";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
