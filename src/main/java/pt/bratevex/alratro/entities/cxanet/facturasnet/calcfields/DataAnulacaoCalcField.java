/*
 * Shows a record's DT_ANULACAO attribute as text in a grid column, or "-" when the attribute is
 * null or empty. The column gives no field to order by.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

public class DataAnulacaoCalcField extends AbstractCalcField {

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {
    GenericBeanAttributes genericBean = (GenericBeanAttributes) record;

    String result = "-";

    // Both a null attribute and one whose text is "" fall through to "-".
    if (genericBean.getAttribute("DT_ANULACAO") != null && !genericBean.getAttribute("DT_ANULACAO").toString().equals("")) {
      return genericBean.getAttribute("DT_ANULACAO").toString();
    }
    return result;
  }
}
