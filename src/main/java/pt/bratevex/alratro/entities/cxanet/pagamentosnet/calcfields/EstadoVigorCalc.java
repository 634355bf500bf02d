/*
 * Turns the ACTIVO column of a row into an icon with a localized tooltip, and sorts the column by
 * ACTIVO itself.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class EstadoVigorCalc extends AbstractCalcField {

	Map<String, String> messages;

	public EstadoVigorCalc(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return "ACTIVO";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		GenericBeanAttributes generic = (GenericBeanAttributes) record;

		String result = "";
		String estadoVigor = generic
				.getAttributeAsString("ACTIVO");

		// Only the exact value S counts as active, and null, empty or any other value, such as N,
		// gets the inactive icon.
		if ("S".equals(estadoVigor)) {
			result = "<img alt=\" " + messages.get("Ativo") + "\" title=\" "
					+ messages.get("Ativo")
					+ "\" src=\"img/icon_sim.png\"></img>";
		} else {
			result = "<img alt=\" " + messages.get("Inativo") + "\" title=\" "
					+ messages.get("Inativo")
					+ "\" src=\"img/icon_nao.png\"></img>";
		}

		return result;
	}

}
