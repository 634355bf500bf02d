/*
 * Shows the result of a payment and produces its receipt document. getComprovativo chooses the
 * receipt source by the cart's payment type. For MB references it uses CXARules with the
 * institution and reference number. For other types it uses PagamentosOnlineRules with the
 * business id and, in multi-institution mode, the institution id. getWasCancel tells the view
 * whether the "action" parameter was CANCEL. On entry the step works out once, from a one-shot
 * session marker, whether the user arrived from the enrolment-preparation flow.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.reporting.exception.ReportingException;

@StageDefinition(name = "Resultado Pagamento", service = "PagamentosService")
@View(target = "cxanet/pagamentos/stepresultadopagamento.jsp")
public class StepResultadoPagamento extends AbstractPagamentos{
	
	/**
	 * This is the value of the "action" request parameter that marks a cancelled payment;
	 * getWasCancel compares against it.
	 */
	public static final String CANCEL = "CANCEL";
	
	/**
	 * Marcador para detectar se o utilizador está num contexto de preparar inscrição
	 */
	private static final String PREPARAR_INSCRICAO_MARKER = "prepararInscricaoMarker";
	
	/**
	 * With the empty default, a request without "action" makes getWasCancel return false.
	 */
	@Parameter(defaultValue="")
	protected String action;
	
	/**
	 * Null means "not yet determined". It is set on the first wizardStepEnter of this instance and
	 * is not recomputed after that.
	 */
	Boolean accessFromPreparacaoMatricula = null;
	
	@Parameter
	String businessId;
	
	@Parameter
	Long idFinanceira;
	
	@Parameter
	Long numberReferencia;
	
	public Boolean getAccessFromPreparacaoMatricula() {
		return accessFromPreparacaoMatricula;
	}

	@OnDocument("docComprovativoPagamento")
	public IDocumentResponse getComprovativo() throws MissingContextException, ReportingException, IOException, RuleGroupException, HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, ALRATROException, DataSetException, NumberFormatException, ConfigurationException {
		 
		//gerar comprovativo
		if (getShoppingCart().getTipoPagamento().equals(TiposPagamentoOnline.REFERENCIAS_MB)) {
			// For MB reference payments, the receipt is built from the idFinanceira and
			// numberReferencia request parameters.
			return CXARules.getInstance(alratro).getDocumentoPagamentoReferencias(idFinanceira, numberReferencia).getResult();
		} else {
			// In multi-institution mode, idFinanceira must be present because it is converted to
			// text. Otherwise null is passed and only businessId selects the payment.
			return PagamentosOnlineRules.getInstance(alratro).getComprovativoPagamento(businessId, CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo() ? idFinanceira.toString() : null).getResult();
		}
	}
	
	public Boolean getWasCancel() {
		// The comparison is exact and case-sensitive, so only "CANCEL" gives true. "cancel" or the
		// empty default give false.
		return StringUtils.isNotEmpty(action) && StringUtils.equals(action, CANCEL);
	}
	
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		
		/**
		 * Verificar se esta etapa foi atingida directamente através do acesso de preparar inscrição
		 */ 
		if (accessFromPreparacaoMatricula == null ) {
			// The flag is true only if some earlier stage left the marker attribute in the
			// session.
			accessFromPreparacaoMatricula = context.getSession().getAttribute(PREPARAR_INSCRICAO_MARKER) != null; 
			// The marker is overwritten with null right after it is read, so only this first check
			// sees it. A later fresh entry to this step gives false.
			context.getSession().addAttribute(PREPARAR_INSCRICAO_MARKER, null);
		}
		
		// Unlike the other steps, this one returns null and does not call super.wizardStepEnter.
		return null;
		
	};
	
}
