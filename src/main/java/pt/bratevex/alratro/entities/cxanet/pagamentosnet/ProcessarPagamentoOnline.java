/*
 * Handles the return from an online payment: it has the shopping cart process the payment, then
 * sends the browser back into the payments wizard for some payment processors or when the request
 * asks to cancel. The cart is obtained from ShoppingCart.getInstance using the framework-injected
 * context, instance, user and message fields. The redirect decision is computed from the cart's
 * payment record before processarPagamento runs. The cancel flag is read from the request.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.ecommerce.tpavirtual.TPAVirtualConfigurations;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard.StepConfirmarPagamento;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard.StepResultadoPagamento;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Processar Pagamento Online", service = "PagamentosService")
@View(target = "cxanet/pagamentos/processarPagamentoOnline.jsp")
public class ProcessarPagamentoOnline {

	@InjectAluno
	AlunoUser		                 aluno;
	@InjectCandidato
	CandidatoUser	                 candidato;
	@Context
	IDIFContext	                     context;
	@Inject
	IDEMManager	                     demManager;
	@InjectDocente
	DocenteUser		                 docente;
	@InjectEntidade
	EntidadeUser	                 entidade;
	@InjectFuncionario
	FuncionarioUser	                 funcionario;
	@Inject
	IMessageManager                  messageManager;
	@InjectMessages
	Map<String, String>              messages;
	@Parameter
	Boolean	                         pagamentoEfectuado;
	@InjectALRATRO
	ISIGESInstance	                 alratro;

	@Execute
	public void execute() throws Exception {

		// A redirect is needed only when a payment record exists and its processor is
		// "ECOMMERCE_TPAVIRTUAL" running outside an iframe, or is "ECOMMERCE_PAYPAL",
		// "ECOMMERCE_SIBSOPP" or "ECOMMERCE_SPG2_CREDIT_CARD". Because && binds tighter than ||,
		// the iframe check applies only to the TPA virtual case. For example, TPA virtual with
		// getRunInIFrame() true gives false, while PayPal gives true whatever that setting is.
		boolean redirect = (getShoppingCart().getPaymentRecord() != null && 
				(getShoppingCart().getPaymentRecord().getEcommerceProcessor().equals("ECOMMERCE_TPAVIRTUAL") && 
						(!TPAVirtualConfigurations.getInstance(null).getRunInIFrame())
						|| getShoppingCart().getPaymentRecord().getEcommerceProcessor().equals("ECOMMERCE_PAYPAL")
						|| getShoppingCart().getPaymentRecord().getEcommerceProcessor().equals("ECOMMERCE_SIBSOPP")
						|| getShoppingCart().getPaymentRecord().getEcommerceProcessor().equals("ECOMMERCE_SPG2_CREDIT_CARD")));
		// Boolean.valueOf reads the cancel parameter case-insensitively. An absent parameter
		// becomes "false", "TRUE" or "true" gives true, and any other text such as "yes" gives
		// false.
		boolean cancelPayment=Boolean.valueOf(StringUtils.nvl(StringUtils.toStringOrNull(context.getRequest().getParameter("cancel")), "false"));

		context.addHTTPHeader("X-Frame-Options","GOFORIT");

		// A cancel request forces the redirect even for processors that would otherwise stay on
		// this stage's view.
		redirect=redirect || cancelPayment;	

		// processarPagamento runs on every request, cancelled ones included, and always before any
		// redirect is issued.
		getShoppingCart().processarPagamento(context, alratro);

		if (redirect) {
			// The confirmation stage is looked up by its simple class name. Its "next" message in
			// the request language becomes the _wiz_nav_action value below.
			IStage confirmar = demManager.getStage(StepConfirmarPagamento.class.getSimpleName());
			String nextMsg = messageManager.getMessages(confirmar, context.getLanguage()).get("next");

			Map<String, Object> redirectParameters = new HashMap<String, Object>();
			// These parameters are shaped like a submission of form wizPagamentos from the
			// confirmation stage, with _wiz_step set to 4.
			redirectParameters.put("_formsubmitstage", confirmar.getID());
			redirectParameters.put("_formsubmitname", "wizPagamentos");
			redirectParameters.put("_formsubmitname", "wizPagamentos");
			redirectParameters.put("_wiz_step", "4");
			// Only a cancel request adds the action parameter, set to
			// StepResultadoPagamento.CANCEL; otherwise action is left out.
			if (cancelPayment) {
				redirectParameters.put("action", StepResultadoPagamento.CANCEL);
			}
			redirectParameters.put("customSubmit", "");
			redirectParameters.put("_wiz_nav_action", nextMsg);

			// The target is the result stage, named by StepResultadoPagamento's simple class name.
			// When redirect is false, execute returns without redirecting.
			context.redirectTo(StepResultadoPagamento.class.getSimpleName(), redirectParameters);
		}
	}

	private ShoppingCart getShoppingCart() throws HibernateException, IdentityManagerException, 
	InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, 
	TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, NumberFormatException, ConfigurationException {
		// Every access in execute comes through here, passing the context, the instance, all five
		// user fields and the stage messages.
		return ShoppingCart.getInstance(context, alratro, aluno, candidato, docente, funcionario, entidade, messages );

	}

}
