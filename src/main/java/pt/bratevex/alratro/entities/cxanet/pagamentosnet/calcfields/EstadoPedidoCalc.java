/*
 * Builds the status text for a request row from the message map: action label, status label, and a
 * footnote marker when the row is active, while rows without an action show a dash.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;

public class EstadoPedidoCalc extends AbstractCalcField {

	Map<String, String> messages;

	public EstadoPedidoCalc(Map<String, String> messages) {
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
		String accaoRegisto = generic
				.getAttributeAsString("ACCAO_PEDIDO");
		String estadoPedido = generic
				.getAttributeAsString("CD_ESTADO");
		String estadoVigor = generic
				.getAttributeAsString("ACTIVO");

		if (StringUtils.isNotEmpty(accaoRegisto)) {
			// For CD_ESTADO P the status label comes from key ESTADO_P, and a key missing from the
			// map is concatenated as the text null.
			result = messages.get(accaoRegisto)
					+ " "
					+ messages.get("ESTADO_"
							+ estadoPedido)
					+ ("S".equals(estadoVigor) ? " <sup class=\"destaque\"><abbr title=\""
							+ messages
									.get("notaAssociacaoEntidadeVigorSemFootNote")
							+ "\" >(1)</abbr></sup>"
							: "");
		} else {
			result = "-";
		}
		return result;
	}

}
