/*
 * Fills a document grid column with a link that opens a detail dialog for documents that have
 * observations or substitute documents, and with "-" for all other documents. It also adds the
 * browser function that the link calls. That function reads the selected row of
 * listaDocumentosFacturacao_grid, writes its OBSERVACOES and DocumentosSubCalcField into the page
 * and opens the dialog. The link label comes from the verDetalhe key of stageMessages.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class DetalheDocFactCalcField extends AbstractCalcField {

  Map<String, String> stageMessages;

  public DetalheDocFactCalcField(Map<String, String> stageMessages) {
    this.stageMessages = stageMessages;
  }

  @Override
  public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
    List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

    // The contribution id verDetalheDocFacturacao is also part of the dialog function name
    // funcverDetalheDocFacturacaoDialog that the snippet calls.
    JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("verDetalheDocFacturacao");
    StringBuffer snippet = new StringBuffer();
    snippet.append("function verDetalheDocumentoDigital(){\n");
    // The function takes no id, so it shows whichever row is first in the grid's selection.
    snippet.append("  var rec = listaDocumentosFacturacao_grid.getSelectionModel().getSelection()[0].data;");
    // Observations are HTML-encoded, so their text is shown literally rather than read as markup.
    snippet.append("  Ext.get('detailObservacoes').dom.innerHTML = Ext.String.htmlEncode(rec.OBSERVACOES);\n");
    // This value is written as HTML without encoding, so markup from the DocumentosSubCalcField
    // column is rendered as markup.
    snippet.append("  Ext.get('detailDocumentosSubstituicao').dom.innerHTML = rec.DocumentosSubCalcField;\n");
    snippet.append("  funcverDetalheDocFacturacaoDialog();\n");
    snippet.append("}\n");

    jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
    contributions.add(jsDocumentContribution);

    return contributions;
  }

  @Override
  public String getOrderByField() {
    return null;
  }

  @Override
  public String getValue(Object record, String calcFieldID) {

    List<String> listaAccoesToShow = new ArrayList<String>();

    GenericBeanAttributes genericBean = (GenericBeanAttributes) record;

    String observacoes = genericBean.getAttributeAsString("OBSERVACOES");
    String doc_sub1 = genericBean.getAttributeAsString("DOC_SUB1");
    String doc_sub2 = genericBean.getAttributeAsString("DOC_SUB2");

    // A value counts only when it is non-null and not empty. For example, OBSERVACOES null,
    // DOC_SUB1 "" and DOC_SUB2 "F12" gives the link, while all three null or "" gives "-".
    if ((observacoes != null && !observacoes.equals("")) || (doc_sub1 != null && !doc_sub1.equals("")) || (doc_sub2 != null && !doc_sub2.equals(""))) {
      listaAccoesToShow.add(
          TagLibUtils.getLink(
              "javascript:verDetalheDocumentoDigital()",
              null,
              stageMessages.get("verDetalhe"), 
              stageMessages.get("verDetalhe"), 
              null, 
              null));
    } else {
      listaAccoesToShow.add("-");
    }

    // The list's one value, the link or "-", without List.toString()'s brackets.
    return String.join(" ", listaAccoesToShow);
  }
}
