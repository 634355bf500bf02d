/*
 * Renders a grid column with each shopping cart item's due date formatted as text, or a dash when
 * the item's business id is a key in the payment plan's installment map; sorting uses the item's
 * dateVencimento field.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.utils.common.DateUtils;

public class DataVencimentoCalc extends AbstractCalcField {

	/**
	 * May be null, in which case every item shows its formatted date.
	 */
	PlanoPagamentos planoPagamento;

	public DataVencimentoCalc(PlanoPagamentos planoPagamento) {
		this.planoPagamento = planoPagamento;
	}

	@Override
	public String getOrderByField() {
		return "dateVencimento";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		// The record must be a ShoppingCartItem, otherwise this cast throws ClassCastException.
		ShoppingCartItem item = (ShoppingCartItem) record;
		String result = DateUtils.simpleDateToString(item.getDateVencimento());

		// Items that are installments of the payment plan show no due date
		if (planoPagamento != null
				&& planoPagamento.getPrestacoesItemCC().containsKey(
						item.getBusinessId().toString())) {
			result = "-";
		}
		return result;
	}

}
