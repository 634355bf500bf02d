/*
 * Renders a grid column cell holding a details icon that links each payment plan row to the
 * DetalhePlanoPagamento stage, and sorts that column by the plan's id.
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields;

import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.planopagamentos.DetalhePlanoPagamento;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;

public class DetalhePlanoPagamentosCalcField extends AbstractCalcField {

    /**
     * The "detalhePlanoPagamento" entry supplies both the image alt text and the link title.
     */
    Map<String, String> stageMessages;

    public DetalhePlanoPagamentosCalcField(Map<String, String> stageMessages) {
        this.stageMessages = stageMessages;
    }

    @Override
    public String getOrderByField() {
        return "id";
    }

    @Override
    public String getValue(Object record, String calcFieldID) {
        // Rows must be PlanoPagto instances, or this cast throws ClassCastException.
        PlanoPagto planoPagamento = (PlanoPagto) record;
        String result = "";


        // The stage link carries the plan id as its parameter, so id 42 yields
        // "idPlanoPagamento=42".
        result += TagLibUtils.getLink(TagLibUtils.getStageLink(DetalhePlanoPagamento.class.getSimpleName(), "", "idPlanoPagamento=" + planoPagamento
                .getId()), null,"<img src=\"img/icon_details_s.png\" alt=\"" + stageMessages.get("detalhePlanoPagamento") + "\">", stageMessages.get("detalhePlanoPagamento"),null, "class=\"borderNone\"");

        return result;
    }
}
