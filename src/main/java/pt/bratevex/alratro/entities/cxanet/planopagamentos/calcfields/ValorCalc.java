package pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.cxa.Itemscc;

public class ValorCalc extends AbstractCalcField
{

	/**
	 * Returning null leaves this calculated column with no field to order by.
	 */
	public String getOrderByField()
	{
		return null;
	}
	/**
	 * Expects an Itemscc record with at least one plan item; an empty set makes next() throw
	 * NoSuchElementException, and a null valor fails on toString().
	 */
	public String getValue(Object record, String calcFieldID)
    {
		Itemscc itemConta = ( Itemscc )record;
		// Shows the value of the first payment plan item of the account item
		return itemConta.getPlanoPagtoItems().iterator().next().getValor().toString()+" Eur";
    }
}
