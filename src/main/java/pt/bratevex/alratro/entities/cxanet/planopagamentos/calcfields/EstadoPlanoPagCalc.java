/*
 * Formats a payment plan's state for a grid column, looking up the text under "estado" plus the
 * plan's state code in the supplied message map, bolding it for the active state, and sorting by
 * "estado".
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosConstants;

public class EstadoPlanoPagCalc extends AbstractCalcField {
	
	Map<String, String> messages;
	
	public EstadoPlanoPagCalc(Map<String, String> messages) {
		this.messages = messages;
	}
	
	@Override
	public String getOrderByField() {
		return "estado";
	}
	
	@Override
	public String getValue(Object record, String calcFieldID) {
		
		// A record of any other type throws ClassCastException here.
		PlanoPagto planoPagamento = (PlanoPagto) record;
		
		// Active plans are shown in bold
		if(planoPagamento.getEstado().equals(PlanoPagamentosConstants.ESTADO_ACTIVO)){
			return "<span class=\"bold\">" + messages.get("estado" + planoPagamento.getEstado())+ "</span>";
		}
		
		return messages.get("estado" + planoPagamento.getEstado());
	}
	
}
