/*
 * Builds, for each IRS declaration row in a grid, one action link that switches its state, and
 * adds the browser function that the link calls. getActions picks action "P" with the publish
 * label when estado is "C", and action "C" with the reopen label otherwise. The link calls
 * modificar(id, action, label). getContributions defines modificar, which asks for confirmation
 * and then writes the action into the row's estado in the client-side store. All labels come from
 * stageMessages.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoDeclaracaoIRSCalcField extends AbstractActionCalcField {

  private Map<String, String> stageMessages;

  public AccaoDeclaracaoIRSCalcField(Map<String, String> stageMessages) {
    this.stageMessages = stageMessages;
  }

  @Override
  protected List<String> getActions(Object record) {
    DeclaracoesIrs declaracoesIrs = (DeclaracoesIrs) record;

    // Default for any state other than "C": the link offers reopening and sends action "C".
    String accao = "C";
    String mensagem = stageMessages.get("reabrir");
    // A declaration already in state "C" gets action "P" with the publish label instead. estado
    // must be non-null, since equals is called on it.
    if (declaracoesIrs.getEstado().equals("C")) {
      mensagem = stageMessages.get("publicar");
      accao = "P";
    }
    List<String> result = new ArrayList<String>();
    // Example: id 7 in state "C" gives the href javascript:modificar(7,'P','<publicar label>');
    // and the same label is used as the link text and title.
    result.add(TagLibUtils.getLink("javascript:modificar(" + declaracoesIrs.getId() + ",'" + accao + "','" + mensagem + "');", null, mensagem, mensagem, null, null));
    return result;
  }

  @Override
  public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
    List<IDocumentContribution> resultList = super.getContributions(tag, calcFieldID);

    StringBuffer snippet = new StringBuffer();
    snippet.append("function modificar(id, accao, msg){\n ");
    // The browser replaces the {operacao} placeholder of the confirmation text with the label of
    // the link that was clicked.
    snippet.append("  Ext.MessageBox.confirm('" + stageMessages.get("tituloConfirmacaoAlteracao") + "', '" +
        stageMessages.get("mensagemConfirmacaoAlteracao") + "'.replace('{operacao}',msg), ");
    snippet.append("    function(btn){\n");
    snippet.append("      if (btn == 'yes') {\n");
    // Looks the row up by id in extvar_declaracaoesirs_store, so that store must exist on the page
    // that holds the grid.
    snippet.append("        var record = extvar_declaracaoesirs_store.getById(id);\n");
    snippet.append("        record.beginEdit();\n");
    // Setting estado inside beginEdit/endEdit makes the store see a single edit of the record.
    snippet.append("        record.set('estado',accao);\n");
    snippet.append("        record.endEdit();\n");
    snippet.append("      }\n");
    snippet.append("    });\n");
    snippet.append("}\n");

    JavaScriptDocumentContribution contribution = new JavaScriptDocumentContribution();
    contribution.addJavaScriptSnippet(snippet.toString());

    resultList.add(contribution);
    return resultList;
  }
}
