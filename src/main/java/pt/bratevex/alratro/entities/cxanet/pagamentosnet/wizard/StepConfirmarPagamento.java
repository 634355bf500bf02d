/*
 * The payment wizard's confirmation step: it shows the chosen items, the payment type and any
 * extra fee, and on submit starts the payment. On entry it sets a framing header and publishes
 * stage results for the total. When a payment type is set, it also publishes the type's name,
 * warning, description with a fee message, image, confirm label and the SIBS OPP 3-D Secure
 * setting, each looked up in messages by the type's enum name. The getters read the shopping cart
 * for the view, and the "pagamentos" AJAX call returns the chosen items as a grid. Submit calls
 * inicializarPagamento when the cart is not yet marked as processed, and shows a warning if it
 * fails.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.ecommerce.GeneralConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPConfigurations;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Sufix;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ProcessarPagamentoOnline;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DadosInstituicaoFinanceiraCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DetalheItemContaCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
    name = "Confirmar Pagamento",
    service = "PagamentosService"
)
@View(target = "cxanet/pagamentos/stepconfirmarpagamento.jsp")
public class StepConfirmarPagamento extends AbstractPagamentos {

  /**
   * Bound from the request; when absent it defaults to false.
   */
  @Parameter(defaultValue = "false")
  Boolean  processPayment;

  public String getCancelURL() {
    // Cancelling goes to the ProcessarPagamentoOnline stage with cancel=true.
    return TagLibUtils.getStageLinkWithParameters(ProcessarPagamentoOnline.class.getSimpleName(), "cancel=true");
  }

  public Boolean getHasValorTaxaAdicional() throws NumberFormatException, MissingContextException, HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException,
      RuleGroupException, DataSetException, ALRATROException, ConfigurationException {
    // A null fee counts as no fee, and so does zero or any negative value.
    return (getShoppingCart().getValorTaxaAdicional() != null) && (getShoppingCart().getValorTaxaAdicional().doubleValue() > 0);
  }

  @OnAJAX("pagamentos")
  public IJSONResponse getPagamentos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, MissingContextException,
      RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
    // Grid rows are the items chosen in the cart.
    JSONResponseDataSetGrid<ShoppingCartItem> response = new JSONResponseDataSetGrid<ShoppingCartItem>(getShoppingCart().getItemsEscolhidos());

    // The institution column is added only when getMostraDadosInstituicaoFinanceira is true.
    if (getMostraDadosInstituicaoFinanceira()) {
      response.addCalculatedField("dadosInstituicaoFinanceiraCalc", new DadosInstituicaoFinanceiraCalc(messages, alratro));
    }

    // valorItemCalc is built from vlTotalFalta with a space and the currency sign from CXARules as
    // the suffix.
    response.addCalculatedField("valorItemCalc", new Sufix("vlTotalFalta", " " + CXARules.getInstance(alratro).getDescMoedaSigla()));
    response.addCalculatedField("referenciaMBCalc", new DetalheItemContaCalc(this.messages, true, null));

    return response;
  }

  public GeneralConfigurations getPaymentConfig() throws ConfigurationException {
    return GeneralConfigurations.getInstance();
  }

  public EcommercePayments getPaymentResponse() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException,
      RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
    return getShoppingCart().getPaymentRecord();
  }

  public String getSibsOppBrands() throws InternalFrameworkException, ALRATROException, RuleGroupException, DataSetException, ConfigurationException, NetpaUserPreferencesException,
      MissingContextException, IdentityManagerException {

    // The brand list is configured per financial institution, chosen by the cart's idFinanceira.
    String brands = SIBSOPPConfigurations.getInstance(this.getShoppingCart().getIdFinanceira()).getBrands();

    String result = brands;
    // Null brands pass through as null. Otherwise commas and semicolons become spaces, so "A,B;C"
    // gives "A B C".
    if (brands != null) {
      result = result.replace(",", " ").replace(";", " ");
    }

    return result;
  }

  public String getValorTaxaAdicional() throws NumberFormatException, MissingContextException, HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException,
      RuleGroupException, DataSetException, ALRATROException, ConfigurationException {
    return getShoppingCart().getValorTaxaAdicionalFormatado();
  }

  public String getValorTotalComTaxaAdicional() throws NumberFormatException, MissingContextException, HibernateException, NetpaUserPreferencesException, IdentityManagerException,
      InternalFrameworkException, RuleGroupException, DataSetException, ALRATROException, ConfigurationException {
    return getShoppingCart().getValorTotalComTaxaAdicionalFormatado();
  }

  @Override
  protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
    // SAMEORIGIN lets browsers frame this page only inside pages of the same origin.
    this.context.addHTTPHeader("X-Frame-Options", "SAMEORIGIN");
    context.addStageResult("valor", getShoppingCart().getValorTotalFormatado());

    if (getShoppingCart().getTipoPagamento() != null) {
      context.addStageResult("tipoPagamentoName", messages.get(getShoppingCart().getTipoPagamento().name()));
      // Picks the warning key by type: for REFERENCIAS_MB, "REFERENCIAS_MBavisoOverwrite" when
      // configuration allows new references for items that already have one, else
      // "REFERENCIAS_MBavisoSkip". Every other type uses "<NAME>aviso".
      if (TiposPagamentoOnline.REFERENCIAS_MB.equals(getShoppingCart().getTipoPagamento())) {
        if (CXAConfiguration.getInstance().getPermiteGerarRefMBParaItensQueJaTenham()) {
          context.addStageResult("tipoPagamentoAviso", messages.get(getShoppingCart().getTipoPagamento().name() + "avisoOverwrite"));
        } else {
          context.addStageResult("tipoPagamentoAviso", messages.get(getShoppingCart().getTipoPagamento().name() + "avisoSkip"));
        }
      } else {
        context.addStageResult("tipoPagamentoAviso", messages.get(getShoppingCart().getTipoPagamento().name() + "aviso"));
      }

      // Stays empty when there is no fee, so the description below gets nothing appended.
      String mensagemTaxaAdicional = "";
      if (getHasValorTaxaAdicional()) {
        // A percentage fee and a fixed fee use different message templates.
        if (PagamentosOnlineRules.getInstance(alratro).isPercentagemTaxaAdicionalTipoPagamento(getShoppingCart().getTipoPagamento(),
            getShoppingCart().getIdFinanceira())) {
          // ${valor} is replaced with the configured percentage as text.
          mensagemTaxaAdicional = messages.get("mensagemPercentagemTaxaAdicional").replace("${valor}", PagamentosOnlineRules.getInstance(alratro)
              .getValorDefinidoTaxaAdicionalTipoPagamento(getShoppingCart().getTipoPagamento(), getShoppingCart().getIdFinanceira()).toString());
        } else {
          // For a fixed fee, a value of 1.5 with currency sign "EUR" fills the ${valor} and
          // ${moeda} placeholders as "1.5" and "EUR".
          mensagemTaxaAdicional = messages.get("mensagemValorFixoTaxaAdicional")
              .replace("${valor}",
                  PagamentosOnlineRules.getInstance(alratro).getValorDefinidoTaxaAdicionalTipoPagamento(getShoppingCart().getTipoPagamento(),
                      getShoppingCart().getIdFinanceira()).toString())
              .replace("${moeda}", CXARules.getInstance(alratro).getDescMoedaSigla());
        }
      }

      // The fee message is appended directly to the type description, with no separator added
      // here.
      context.addStageResult("tipoPagamentoDesc", messages.get(getShoppingCart().getTipoPagamento().name() + "desc") + mensagemTaxaAdicional);
      // The image path depends on both the payment type and the financial institution.
      context.addStageResult("tipoPagamentoImagePath", ShoppingCart.getTipoPagamentoImagePath(getShoppingCart().getTipoPagamento(),
          getShoppingCart().getIdFinanceira()));
      context.addStageResult("tipoPagamento", getShoppingCart().getTipoPagamento().name());
      context.addStageResult("tipoPagamentoConfirmar", messages.get(getShoppingCart().getTipoPagamento().name() + "Confirmar"));
      // The 3-D Secure setting comes from the SIBS OPP configuration of the cart's financial
      // institution.
      context.addStageResult("sibsoppUse3DSecure", SIBSOPPConfigurations.getInstance(this.getShoppingCart().getIdFinanceira()).getUse3DSecure());
    }

    return super.wizardStepEnter(context, currentStep);
  }

  @Override
  protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

    // A cart already marked as processed skips initialization, so submitting again does not start
    // a second payment.
    if (!getShoppingCart().getPagamentoProcessado()) {
      if (!getShoppingCart().inicializarPagamento(context, alratro)) {
        // On failure, the error text is read from the cart's results map under
        // RESULTADO_PAGAMENTO_EXCEPTION.
        String errorMsg = (String) getShoppingCart().getResultadosPagamento().get(ShoppingCart.RESULTADO_PAGAMENTO_EXCEPTION);
        // Null becomes "" because String.replace throws NullPointerException for a null
        // replacement.
        if (errorMsg == null) {
          errorMsg = "";
        }

        // The error text replaces $1 in the initErrorDesc message.
        context.addResultMessage("warn", messages.get("initErrorTitle"), messages.get("initErrorDesc").replace("$1", errorMsg), true);
      }
    }

    // The superclass submit handling runs whether initialization succeeded, failed or was skipped.
    return super.wizardStepSubmit(context, currentStep);
  }
}
