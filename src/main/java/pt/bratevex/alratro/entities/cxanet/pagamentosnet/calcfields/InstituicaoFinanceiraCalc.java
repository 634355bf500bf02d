/*
 * Shows, for each shopping-cart item, the name that the cart maps to the item's financial
 * institution id.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.ISIGESInstance;

public class InstituicaoFinanceiraCalc extends AbstractCalcField {

	Map<String, String> messages;
	ShoppingCart shoppingCart;
	ISIGESInstance alratro;

	public InstituicaoFinanceiraCalc(Map<String, String> messages,
			ISIGESInstance alratro, ShoppingCart shoppingCart) {
		this.messages = messages;

		this.alratro = alratro;
		this.shoppingCart = shoppingCart;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		ShoppingCartItem item = (ShoppingCartItem) record;

		// The map is keyed by the id as text, so null comes back when the cart has no map or no
		// entry for that id, and a null institution id on the item throws from toString.
		if (shoppingCart.getInstituicaoFinanceiraMap() != null) {
			return shoppingCart.getInstituicaoFinanceiraMap().get(
					item.getIdIfinanceira().toString());

		}

		return null;
	}

}
