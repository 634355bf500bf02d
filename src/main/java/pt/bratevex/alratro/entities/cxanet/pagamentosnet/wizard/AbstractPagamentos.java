/*
 * Runs the shared part of an online payment wizard. It builds the wizard definition and its step
 * list, decides from the shopping cart's state which steps may be entered, and exposes cart,
 * currency and logo values to the views. The cart is loaded on first use by getShoppingCart and
 * kept in a field, so every check in one stage instance reads the same object unless ignoreCache
 * forces a reload. initializeWizardDefinition fills the step items that isStepAccessible and
 * isStepEnabled later look up by step number minus one. cancel and finish send the user to
 * originStage when it is set.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.IRulesManager;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Concrete wizard steps extend this stage and share its cart, step rules and view getters; the
 * base wizardStepSubmit does no work and returns null.
 */
public abstract class AbstractPagamentos extends AbstractWizardStage {

	/**
	 * Together with numberReferenciaRefMB, identifies the payment reference that
	 * getDocumentoPagamentoReferencias checks against the cart before building the document.
	 */
	@Parameter
	protected Long	   idFinanceiraRefMB;
	@Parameter
	protected Long	   numberReferenciaRefMB;
	/**
	 * When non-null, cancel and finish redirect to this stage instead of their default behaviour.
	 */
	@Parameter
	protected String  originStage;
	
	@Parameter
	protected Boolean redirectToAssociarEntidade;
	
	@Inject
	protected IRulesManager rulesManager;
	
	/**
	 * These user objects are passed together to ShoppingCart.getInstance when the cart is built
	 * without an explicit account number.
	 */
	@InjectAluno
	AlunoUser			   aluno;
	@InjectCandidato
	CandidatoUser		   candidato;
	@Inject
	IDEMManager demManager;
	@InjectDocente
	DocenteUser			   docente;
	@InjectEntidade
	EntidadeUser		   entidade;
	@InjectFuncionario
	FuncionarioUser		   funcionario;
	@InjectMessages
	Map<String, String>    messages;
	@InjectALRATRO
	ISIGESInstance         alratro;
	
	
	/**
	 * Null until the first getShoppingCart call; after that it is replaced only when ignoreCache
	 * is true.
	 */
	private ShoppingCart shoppingCart;
	
	/**
	 * Lower-cased simple class names that serve as stage ids; rebuilt from scratch on every
	 * initializeWizardDefinition call.
	 */
	private ArrayList<String> wizardStages;
	
	@Override
	protected ViewObject cancel(IDIFContext context, int currentStep) throws ConfigurationException {
		
		// The redirect is only requested here; super.cancel still runs and its result is what is
		// returned.
		if( originStage != null ){
			
			context.redirectTo( originStage );
			
		}
		
		return super.cancel(context, currentStep);
	}
	
	protected ViewObject finish(IDIFContext context, int currentStep) {
		
		
		try {
			// The cart is removed from the session before redirecting; the cached shoppingCart
			// field of this instance is not cleared here.
			ShoppingCart.removeFromSession( context );

			if( originStage != null ){
				
				context.redirectTo( originStage );
				
			}else{
			
				// With no origin stage, the user goes back to the item selection step, looked up
				// by its simple class name.
				context.redirectTo( StepSeleccionarItemsConta.class.getSimpleName() );
				
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, and the method returns null either way.
			e.printStackTrace();
		}
		
		return null;
	}
	
	public String getDescMoedaSigla() throws MissingContextException, DataSetException, RuleGroupException {
		
		return CXARules.getInstance( alratro ).getDescMoedaSigla();

	}
	
	@OnDocument("docDocumentoPagamentoReferencias")
	public IDocumentResponse getDocumentoPagamentoReferencias() throws Exception {
		
		// The reference number is padded to nine digits to match the stored form, e.g. 12345
		// becomes "000012345"; an item must match both the institution id and that reference.
		boolean processItem = getShoppingCart().getItemsConta().query()
															   .equals("idIfinanceira", idFinanceiraRefMB.toString())
											 				   .equals("referencia", StringUtils.leftPad(numberReferenciaRefMB.toString(), 9, "0"))
											 				   .count() > 0;
	
		if( processItem ) {
			
			return CXARules.getInstance( alratro ).getDocumentoPagamentoReferencias( idFinanceiraRefMB, numberReferenciaRefMB ).getResult();
		
		}else	{
			
			// Only a reference that belongs to the user's current cart can produce a document; any
			// other pair ends in this exception.
			throw new Exception("Referencia não pertence ao carrinho de compras");
			
		}
	}
	
	public String getGetShoppingCartContextValue() throws MissingContextException, InternalFrameworkException, NetpaUserPreferencesException, DataSetException, ConfigurationException, IdentityManagerException, ALRATROException, RuleGroupException {
		
		// Builds the cart first if it has not been loaded yet.
		return getShoppingCart().getContextSummaryValue();
		
	}
	
	public Boolean getMostraDadosInstituicaoFinanceira() throws ConfigurationException {
		return CXAConfiguration.getInstance().getMostraDadosInstituicaoFinanceiraPagamentosOnline();
	}
	
	public ShoppingCart getShoppingCart() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException,
			RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
		
		return getShoppingCart(false, null);
		
	}
	
	/**
	 * With ignoreCache false, a cached cart is returned as is and nrContaCorrente is ignored. With
	 * true, the session copy is dropped and a new cart is built on every call. A null account
	 * number builds the cart from the injected users; otherwise the cart is built for that
	 * account.
	 */
	public ShoppingCart getShoppingCart(boolean ignoreCache,Long nrContaCorrente) throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException,
																	   RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
		
		if (ignoreCache) {
			ShoppingCart.removeFromSession(context);
		}
		
		if (shoppingCart == null || ignoreCache) {
			if (nrContaCorrente == null)
			{
				  shoppingCart = ShoppingCart.getInstance(context, alratro,			
														  aluno, 
														  candidato, 
														  docente, 
														  funcionario, 
														  entidade,
														  messages);
			}
			else
			{
				 shoppingCart = ShoppingCart.getInstance(context, alratro, nrContaCorrente,messages);
			}
		}
		return shoppingCart;
		
	}
	
	public String getTradeMarkIntermediarioSibsoppWithLink() throws ConfigurationException, InternalFrameworkException, ALRATROException, RuleGroupException, DataSetException, NetpaUserPreferencesException, MissingContextException, IdentityManagerException{
		
		// Picks the logo markup from the cart's payment type. The repeated getShoppingCart calls
		// return the cached cart, so they all see the same type.
		if(TiposPagamentoOnline.SIBSOPP.equals(getShoppingCart().getTipoPagamento())){
			
			// The intermediary is read from the configuration of the cart's financial institution.
			// Checking for emptiness first means the later equals calls only see a non-empty
			// value.
			if(StringUtils.isEmpty(PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getIntermediarioSIBSOPP())){
				
			  return "<a href=\"https://www.cgd.pt/Empresas/Gestao-Corrente/Servicos/Pages/Netcaixa.aspx\" target=\"_blank\"> <img src=\"img/simb_netCaixa_sibsopp.png\" alt=\"netCAIXA\" border=\"0\"></a>";
				
			}else{
				
				// Only "R" selects the second markup. "N", an empty value or any other value falls
				// back to the same markup as the empty case.
				if(PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getIntermediarioSIBSOPP().equals("N")){
					
					return "<a href=\"https://www.cgd.pt/Empresas/Gestao-Corrente/Servicos/Pages/Netcaixa.aspx\" target=\"_blank\"> <img src=\"img/simb_netCaixa_sibsopp.png\" alt=\"netCAIXA\" border=\"0\"></a>";
					
				}else if(PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getIntermediarioSIBSOPP().equals("R")){
					
					return "<a href=\"http://www.redunicre.pt\" target=\"_blank\"> <img src=\"img/Logo_Redunicre-100px.jpg\" alt=\"REDUNICRE\" border=\"0\"></a>";
					
				}else {
					
					return "<a href=\"https://www.cgd.pt/Empresas/Gestao-Corrente/Servicos/Pages/Netcaixa.aspx\" target=\"_blank\"> <img src=\"img/simb_netCaixa_sibsopp.png\" alt=\"netCAIXA\" border=\"0\"></a>";
					
				}
			}			
		
		}else if(TiposPagamentoOnline.REDUNICRE.equals(getShoppingCart().getTipoPagamento())){

			// Each of REDUNICRE, TPA_VIRTUAL and PAYPAL has fixed markup. Any other type,
			// including a null one, reaches the final else.
			return "<a href=\"http://www.redunicre.pt\" target=\"_blank\"> <img src=\"img/Logo_Redunicre-100px.jpg\" alt=\"REDUNICRE\" border=\"0\"></a>";
		
		}else if(TiposPagamentoOnline.TPA_VIRTUAL.equals(getShoppingCart().getTipoPagamento())) {
			
			  return "<a href=\"https://www.cgd.pt/Empresas/Gestao-Corrente/Servicos/Pages/Netcaixa.aspx\" target=\"_blank\"> <img src=\"img/NetCaixa.png\" alt=\"netCAIXA\" border=\"0\"></a>";
			
		}else if(TiposPagamentoOnline.PAYPAL.equals(getShoppingCart().getTipoPagamento())) {
			
			return "<img src=\"img/pp_logocenter.png\" alt=\"PayPal\" onmouseover=\"this.style.cursor='pointer'\" onclick=\"javascript:openWindow(600,350,'https://www.paypal.com/pt')\" style=\"cursor: pointer;\">";
			
		}else{
			
			return "<a href=\"https://www.cgd.pt/Empresas/Gestao-Corrente/Servicos/Pages/Netcaixa.aspx\" target=\"_blank\"> <img src=\"img/NetCaixa.png\" alt=\"netCAIXA\" border=\"0\"></a>";
	
		}
	}
	
	protected WizardDefinition initializeWizardDefinition(WizardDefinition def) {		
		
		// Finish stays hidden because the wizard's last stage shows the result; Previous, Cancel
		// and Next are set further down from the cart state.
		def.setName("wizPagamentos");
		def.setTitle("");
		def.setDescription(messages.get("tituloWizard")); 
		def.setHasIndexPage(false);
		def.setShowIndex(true);
		def.setShowCancel(true);
		def.setShowFinish(false);
		def.setShowProgress(true);		
		def.setIndexLayout("top");
		
		List<WizardStepItem> steps = new ArrayList<WizardStepItem>();
		
		// The list is rebuilt here, and the optional steps are added first so they appear before
		// the fixed ones.
		wizardStages = new ArrayList<String>();
		
		try {
			
			// If the cart cannot be loaded, both optional steps are left out and the four fixed
			// steps still appear.
			if (getShoppingCart().getShowDadosFiscaisValidos())
				wizardStages.add(StepValidarDadosFinanceiros.class.getSimpleName().toLowerCase());
			
			if (getShoppingCart().getShowAssociacaoEntidades())
				wizardStages.add(StepAssociarEntidade.class.getSimpleName().toLowerCase());
			
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
		
		// These four steps are always present, in this order, after any optional ones.
		wizardStages.add(StepSeleccionarItemsConta.class.getSimpleName().toLowerCase());		
		wizardStages.add(StepSeleccionarTipoPagamento.class.getSimpleName().toLowerCase());	
		wizardStages.add(StepConfirmarPagamento.class.getSimpleName().toLowerCase());	
		wizardStages.add(StepResultadoPagamento.class.getSimpleName().toLowerCase());
		
		for (String stageId : wizardStages) {
			// The step label comes from the message key stageId + "WizardStepName", e.g.
			// "stepconfirmarpagamentoWizardStepName". A missing or empty message falls back to the
			// stage's own name.
			IStage stage = demManager.getStage(stageId);
			
			String stepName = messages.get(stageId+"WizardStepName"); 
			if (stepName == null || "".equals(stepName)) {
				stepName = stage.getName();
			}
			WizardStepItem step = new WizardStepItem(stepName, stage.getName(), 
													 stage.getID(), true, true, true);
			steps.add(step);
		}

		def.setItems(steps);
		
		// Reads the active step for this wizard from the current request, using the step list that
		// was just set.
		int activeStep = WizardDefinition.getWizardActiveStepNumber(context.getRequest(), 
				                                                    def.getName(), 
				                                                    def.getHasIndexPage(), 
				                                                    true, 
				                                                    def);
		
		try {
			
				// Once the payment is processed, Previous and Cancel are hidden. Next shows while
				// activeStep is at most size-1, or when there is no payment record yet. With 6
				// steps and activeStep 6, it shows only if getPaymentRecord() is null.
				def.setShowPrevious(!getShoppingCart().getPagamentoProcessado());
				def.setShowCancel(!getShoppingCart().getPagamentoProcessado());
				def.setShowNext(activeStep <= steps.size()-1 || getShoppingCart().getPaymentRecord()==null);
				
			} catch (Exception e) {
				// On failure, the button flags set earlier stay in place; for example, Cancel
				// remains shown.
				e.printStackTrace();
		}
				
		def.setCustomMessageFinish(messages.get("novoPagamento"));
		def.setCustomMessagePrevious(messages.get("previous"));
		def.setCustomMessageNext(messages.get("next"));
		
		// With 4 steps, active steps 3 and 4 get the processing mask text on submit.
		if (activeStep >= steps.size()-1) {			
			
			def.setSubmitMaskText(messages.get("processarPedido"));
			
		}
		return def;
	}
	
	@Override
	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {

		// stepNumber is 1-based, so step 1 maps to item index 0. Stages not named in the chain
		// below depend only on the super check.
		String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();
		boolean result = true;
		
		try {
			
			if (currentStage.equals(StepAssociarEntidade.class.getSimpleName().toLowerCase())) {
				// The entity association step needs valid fiscal data.
				result = getShoppingCart().getIndividuoDadosFiscaisValidos();
			}else if (currentStage.equals(StepSeleccionarItemsConta.class.getSimpleName().toLowerCase())) {
				
				// The association term reads: if associating paying entities is allowed, the user
				// must have answered that question; if it is not allowed, the term holds.
				result = (getShoppingCart().getIndividuoDadosFiscaisValidos() &&
							((PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras() &&
							getShoppingCart().getRespondeuAssociacaoEntidades()) ||
								!PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()));
			
			}else if (currentStage.equals(StepItensEscolhidos.class.getSimpleName().toLowerCase())) {
							
				// Needs an unprocessed payment, at least one chosen item, valid fiscal data and
				// both chronological-order checks, as well as the association term.
				result = (!getShoppingCart().getPagamentoProcessado() &&
							getShoppingCart().getItemsEscolhidos().size() > 0 &&
							getShoppingCart().getIndividuoDadosFiscaisValidos() &&
							getShoppingCart().validarOrdemCronologicaPrestacaoPlanoPagamento(null) && validarOrdemCronologicaItems() &&
								   (	(PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras() &&
								   		getShoppingCart().getRespondeuAssociacaoEntidades()) ||
								     !PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()));
						

			}else if (currentStage.equals(StepSeleccionarTipoPagamento.class.getSimpleName().toLowerCase())) {
			
				// Same as the item step, and also no pending entity associations.
				result = (!getShoppingCart().getPagamentoProcessado() &&
							getShoppingCart().getItemsEscolhidos().size() > 0 &&
							getShoppingCart().getIndividuoDadosFiscaisValidos() &&
							getShoppingCart().validarOrdemCronologicaPrestacaoPlanoPagamento(null) && validarOrdemCronologicaItems() &&
							(   (   PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras() && 
								 	getShoppingCart().getRespondeuAssociacaoEntidades()
								 ) ||
								 !PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()
							)  && 
							!getShoppingCart().getTemAssociacaoEntidadesPendentes());			

			}else if (currentStage.equals(StepConfirmarPagamento.class.getSimpleName().toLowerCase())) {
							 
					// Adds a chosen payment type to the conditions of the payment-type step.
					result = (!getShoppingCart().getPagamentoProcessado() &&
							  getShoppingCart().getItemsEscolhidos().size() > 0 &&							  
							  getShoppingCart().getTipoPagamento() != null &&
							  getShoppingCart().getIndividuoDadosFiscaisValidos() &&
							  getShoppingCart().validarOrdemCronologicaPrestacaoPlanoPagamento(null) && validarOrdemCronologicaItems() &&
							  (   (   PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras() && 
								 	  getShoppingCart().getRespondeuAssociacaoEntidades()
								   ) ||
								  !PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()
							   )  && 
							   !getShoppingCart().getTemAssociacaoEntidadesPendentes());			
	
			}else if (currentStage.equals(StepResultadoPagamento.class.getSimpleName().toLowerCase())) {
							
				// The result step opens only after processing. From then on the item, type and
				// confirmation steps close, because each requires an unprocessed payment.
				result = getShoppingCart().getPagamentoProcessado();	
			}
						
			// Every rule above is combined with the base class check, so either one can block the
			// step.
			result = result && super.isStepAccessible(stepNumber);
			
		} catch (Exception e) {
			// Any error while reading the cart or configuration makes the step inaccessible.
			result = false;
			e.printStackTrace(); 
		}
		return result;
	}
	
	@Override
	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		boolean result = super.isStepEnabled(stepNumber);

		// Out-of-range step numbers keep the base result without indexing into the items.
		if( stepNumber-1 < getWizardDefinition().getItems().size() ){
			
			String currentStage = getWizardDefinition().getItems().get(stepNumber - 1).getStageId();
			
			if (currentStage.equals(StepValidarDadosFinanceiros.class.getSimpleName().toLowerCase())) {
				
				try{
					
					// Only the fiscal data validation step is further restricted, and only while
					// the cart asks to show that data.
					result = (getShoppingCart().getShowDadosFiscaisValidos()) && super.isStepEnabled(stepNumber);
					
				} catch (Exception e) {
					result = false;
					e.printStackTrace(); 
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns true unless ordered payment is mandatory and an unpaid, unchosen item of the
	 * configured types falls due before the chosen items. Instalment plan items are left out here;
	 * the cart's own instalment check covers them.
	 */
	protected boolean validarOrdemCronologicaItems() throws InternalFrameworkException, ALRATROException, RuleGroupException, DataSetException, ConfigurationException, NetpaUserPreferencesException, MissingContextException, IdentityManagerException {
		boolean result = true;
		
		// se o pagamento por ordem cronológica for obrigatório ("S") valida que não existem items por pagar, não escolhidos,
		// com vencimento anterior aos escolhidos para pagamento
		if ("S".equals(CXARules.getInstance(alratro).getConfigCXA().getObrigPagtoOrdemCrono()) &&
			!getShoppingCart().getItemsEscolhidos().query().asList().isEmpty()) {

			// The account number is inserted into the query text as a plain number.
			String conta = getShoppingCart().getNumberContaCorrente().toString();
			// Turns the configured type list into quoted SQL values: A,B becomes A','B, which the
			// surrounding (' ') makes ('A','B'). Single quotes in the list are doubled.
			String tipoItens = CXARules.getInstance(alratro).getConfigCXA().getObrigPagtoTipoItem().replace("'", "''").replace(",", "','");
			String itens = "";
			
			// Items whose id contains "PrestacaoPP:" are skipped. The rest are parsed as Long, so
			// " 0042" is written as 42.
			for (ShoppingCartItem cartItem : getShoppingCart().getItemsEscolhidos().query().asList()) {
				if (!cartItem.getId().contains("PrestacaoPP:"))
					itens += Long.valueOf(cartItem.getId().trim()).toString() + ",";
			}
			
			// If only instalment plan items were chosen, the list is empty, no query runs and the
			// result stays true.
			if (StringUtils.isNotBlank(itens)) {
				// Drops the trailing comma, e.g. "42,57," becomes "42,57".
				itens = StringUtils.left(itens, itens.length()-1);
				
				StringBuffer sql = new StringBuffer();
				sql.append("SELECT COUNT(*) TOTAL\n");
				sql.append("FROM   VWITEMSCC\n");
				sql.append("WHERE  NR_CONTA = " + conta + "\n");
				sql.append("AND    CD_TIPO_ITEM IN ('" + tipoItens + "')\n");
				sql.append("AND    ITEM_CONTA NOT IN (" + itens + ")\n");
				sql.append("AND    MANU_CXA.ITEM_PAGO(NR_CONTA, ITEM_CONTA) = 'N'\n");
				// An unchosen unpaid item counts when its due date is before the earliest or the
				// latest due date among the chosen items of the same types.
				sql.append("AND   ((DT_VENCIMENTO < (SELECT MIN(DT_VENCIMENTO)\n");
				sql.append("                         FROM   VWITEMSCC\n");
				sql.append("                         WHERE  NR_CONTA = " + conta + "\n");
				sql.append("                         AND    CD_TIPO_ITEM IN ('" + tipoItens + "')\n");
				sql.append("                         AND    ITEM_CONTA IN (" + itens + "))) OR\n");
				sql.append("       (DT_VENCIMENTO < (SELECT MAX(DT_VENCIMENTO)\n");
				sql.append("                         FROM   VWITEMSCC\n");
				sql.append("                         WHERE  NR_CONTA = " + conta + "\n");
				sql.append("                         AND    CD_TIPO_ITEM IN ('" + tipoItens + "')\n");
				sql.append("                         AND    ITEM_CONTA IN (" + itens + "))))\n");
			
				// Runs the count as Oracle SQL on the session returned by
				// ALRATROFactory.getSession(null).
				SQLDataSet sqlDataSet = new SQLDataSet(ALRATROFactory.getSession(null), sql.toString(), SQLDialect.ORACLE);
				GenericBeanAttributes generic = sqlDataSet.query().singleValue();
				// The check passes only when the count comes back as the string "0".
				result = generic.getAttributeAsString("TOTAL").equals("0") ? true : false;
				
			}
			
		}
		
		return result;
	}
	
	/**
	 * The base stage does nothing on submit and returns null.
	 */
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		return null;
	}
	
}
