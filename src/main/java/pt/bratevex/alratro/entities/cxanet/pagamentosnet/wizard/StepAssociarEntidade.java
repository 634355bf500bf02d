/*
 * A payments wizard step that asks whether the user wants to link a paying entity, then records in
 * the data set that the user has answered. On entry, a cart that already holds an answer sends the
 * user on to StepSeleccionarItemsConta. Otherwise, when redirectToAssociarEntidade is true and
 * configuration allows such links, it resets that answer and sends the user to the association
 * request stage. On submit, an "S" answer needs pending associations in the cart. A valid submit
 * sets RespAssocEntd from "N" to "S" on the candidate or student record.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.PedidosAssociacaoEntidadesPagadoras;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;

@StageDefinition(
    name = "Associar Entidade Pagadora",
    service = "PagamentosService"
)
@View(target = "cxanet/pagamentos/stepassociarentidade.jsp")
public class StepAssociarEntidade extends AbstractPagamentos {

  /**
   * Bound to the wizPagamentos form and required. It holds "S" or "N" from getYesNo.
   */
  @Parameter(linkToForm = "wizPagamentos", constraints = "required")
  protected String associarEntidade;

  @Parameter
  String _formsubmitstage;

  /**
   * Returns a preselected list of simple yes or no options
   * @return the yes and no options
   */
  public List<Option<String>> getYesNo() {

    List<Option<String>> result = new ArrayList<Option<String>>();
    result.add(new Option<String>("S", messages.get("SIM")));
    result.add(new Option<String>("N", messages.get("NAO")));

    return result;
  }

  @Override
  protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
    // An answer already recorded in the shopping cart skips this question entirely.
    if (getShoppingCart().getRespondeuAssociacaoEntidades()) {
      context.redirectTo(StepSeleccionarItemsConta.class.getSimpleName());
    } else if ((redirectToAssociarEntidade != null) && redirectToAssociarEntidade && PedidosEntidadesPagadorasConfiguration.getInstance().
        getPermiteAssociacaoEntidadesPagadoras()) {

      // Clears the cart's answered state before leaving for the association request stage.
      getShoppingCart().resetRespondeuAssociacaoEntidades();

      NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);

      // Parameters are passed as one comma-separated string, for example
      // "originStage=StepAssociarEntidade,isAluno=true,isCandidato=false".
      context.redirectTo(PedidosAssociacaoEntidadesPagadoras.class.getSimpleName(), "originStage=" + StepAssociarEntidade.class.getSimpleName(
          ) + ",isAluno=" + netpaPreferences.isAluno() + ",isCandidato=" + netpaPreferences.isCandidato());
    }

    // The superclass step entry runs even after a redirect has been requested above.
    return super.wizardStepEnter(context, currentStep);
  }

  @Override
  protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

    if (!errors.hasErrors()) {

      // Runs before the pending check below, so that check reads the cart after this reset.
      getShoppingCart().resetAssociacaoEntidadesPendentes();

      // The comparison ignores case, so "s" also counts. Choosing yes with no pending association
      // adds a MISSING error, which stops the flag updates below.
      if ("S".equalsIgnoreCase(this.associarEntidade) && !getShoppingCart().getTemAssociacaoEntidadesPendentes()) {
        errors.addParameterError("associarentidade", new ParameterError(messages.get("atLeastOnePendente"), ParameterErrorType.MISSING));
      }

      // Checked again because the yes-without-pending rule above may have just added an error.
      if (!errors.hasErrors()) {

        NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);

        // Candidate is tested before student, so a user who is both is handled only as a
        // candidate.
        if (netpaPreferences.isCandidato()) {
          // The data set key joins the lectivo and candidate codes with a colon, for example
          // "A1:42".
          Candidatos candidatoInstance = alratro.getCSS().getCandidatosDataSet().get(this.candidato.getCandidato().getId().getCodeLectivo() + ":" +
              this.candidato.getCandidato().getId().getCodeCandidato());
          // Only a flag of "N" (any case) is changed. A null record, or a flag that is already
          // "S", is left untouched and not saved.
          if ((candidatoInstance != null) && "N".equalsIgnoreCase(candidatoInstance.getRespAssocEntd())) {
            candidatoInstance.setRespAssocEntd("S");
            alratro.getCSS().getCandidatosDataSet().update(candidatoInstance);
            // After saving, the cart's answered state is reset as well.
            getShoppingCart().resetRespondeuAssociacaoEntidades();
          }
        } else if (netpaPreferences.isAluno()) {
          Histalun histAluno = this.aluno.getHistorico();
          if ((histAluno != null) && "N".equalsIgnoreCase(histAluno.getRespAssocEntd())) {
            histAluno.setRespAssocEntd("S");
            alratro.getCSE().getHistalunDataSet().update(histAluno);
            getShoppingCart().resetRespondeuAssociacaoEntidades();
          }
        }

      }
    }

    return super.wizardStepSubmit(context, currentStep);
  }
}
