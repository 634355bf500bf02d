/*
 * Lets the user pick account items into the payment shopping cart. init refreshes the cart when
 * the user enters from outside the two item steps with invalid fiscal data, and loads the payment
 * plan for a student with a current account. getPagamentos first collects item numbers that
 * already have waiting online payments. It then builds a filtered, date-sorted grid over the
 * cart's account items, whose calculated columns receive the plan and that waiting list. The AJAX
 * handlers addItem, removeItem and removeAllItem change the shared cart and report success as an
 * empty string or true. In multi-institution mode the cart is limited to one financial
 * institution, which is fixed by the first item added and cleared when removal leaves no chosen
 * items.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Sufix;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DadosInstituicaoFinanceiraCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DataVencimentoCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DescItemCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DetalheItemContaCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.InstituicaoFinanceiraCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.SeleccaoPagamentoCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosRules;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Seleccionar Pagamentos", service = "PagamentosService")
@View(target = "cxanet/pagamentos/stepseleccionaitemsconta.jsp")
public class StepSeleccionarItemsConta extends AbstractPagamentos {
	
	/**
	 * The plan stays null unless init loads it for a student with a current account.
	 * getHasPlanoPagamentos and the calculated columns read it.
	 */
	public PlanoPagamentos planoPagamentos = null;
	
	
	@Parameter(linkToForm="pesquisaItems")
	protected String filtroDescricaoItem;
	
	@Parameter(linkToForm="pesquisaItems")
	protected String filtroTipoItem;
	
	/**
	 * This holds the name of the stage that submitted the form. init uses it to tell navigation
	 * between the two item steps apart from other entries.
	 */
	@Parameter
	String _formsubmitstage; 
	
	PlanoPagamentosRules planoPagamentoRules;
	
	/**
	 * Holds the item numbers taken from waiting online payments. verificarPagamentosEmCurso adds
	 * to it, and SeleccaoPagamentoCalc, DescItemCalc and getTemPagamentosEmCurso read it.
	 */
	private ArrayList<String> waitingPaymentsForItems = new ArrayList<String>();
	
	@OnAJAX("addItem")
	public String addItem(IDIFContext context) {
		try {
			String id = (String) context.getRequest().getParameter("id");
			String idFinanceira = (String) context.getRequest().getParameter("idFinanceira");
			
			/*
			* se está em modo multiinstituicão e já esta definida uma instituição no shoppingcart e a instituição definida para o item é diferente da instituicão definida no shoppingcart
			 */
			if (getShoppingCart().isMultiInstituicaoFinanceiraAtivo() && getShoppingCart().getIdFinanceira() != null && 
					!StringUtils.equals(idFinanceira, getShoppingCart().getIdFinanceira())) {
				String message = "Só pode escolher itens conta de uma instituição financeira para pagamento. Verifica-se que já tem itens da instituição \"${descFinanceira}\". O item que está a selecionar é de outra instituição financeira (${idFinanceiraItemAdicionar})."; 
				String descFinanceiraAtual = getShoppingCart().getInstituicaoFinanceiraMap().get(getShoppingCart().getIdFinanceira());
				String descFinanceiraItemAdicionar = getShoppingCart().getInstituicaoFinanceiraMap().get(idFinanceira);
				// The placeholders are filled with the cart institution's description and the raw
				// id of the item's institution. For example, a cart on "1" with description D and
				// an item on "2" gives a message that names D and 2.
				return message
						.replace("${descFinanceira}", descFinanceiraAtual)
						.replace("${idFinanceiraItemAdicionar}", idFinanceira);
			} else {
				// In multi-institution mode, the first accepted item fixes the cart's institution
				// for later addItem calls.
				if (getShoppingCart().isMultiInstituicaoFinanceiraAtivo()) {
					getShoppingCart().setIdFinanceira(idFinanceira);
				}
				getShoppingCart().addItem(id);
			}
			
			// An empty string means success; any other returned text is an error to show,
			// including the exception message below.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	public Boolean getHasPlanoPagamentos() {
		// This is true only when a plan was loaded and has an id.
		return planoPagamentos != null && planoPagamentos.getIdPlanoPagamentos() != null;
	}
	
	public Boolean getIsMultiInstituicaoAtivo() throws InternalFrameworkException, ALRATROException, RuleGroupException, DataSetException, ConfigurationException, NetpaUserPreferencesException, MissingContextException, IdentityManagerException {
		return CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo();
	}
	
	@OnAJAX("pagamentos")
	public IJSONResponse getPagamentos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, MissingContextException, RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
		
		// Waiting payments are gathered before the calculated columns are created, so those
		// columns see the current list.
		verificarPagamentosEmCurso();
		
		
		JSONResponseDataSetGrid<ShoppingCartItem> response = new JSONResponseDataSetGrid<ShoppingCartItem>(getShoppingCart().getItemsConta());
		response.addCalculatedField("seleccaoPagamentoCalc", new SeleccaoPagamentoCalc(getShoppingCart(), planoPagamentos, messages, waitingPaymentsForItems, alratro));
		response.addCalculatedField("valorItemCalc", new Sufix("vlTotalFalta", " "+CXARules.getInstance(alratro).getDescMoedaSigla()));
		
		if (CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo()) {
			response.addCalculatedField("instituicaoFinanceiraCalc", new InstituicaoFinanceiraCalc(messages, alratro, getShoppingCart()));
		}
		// The same calculated-field class feeds two columns: true gives the MB reference column
		// and false gives the detail column, both using the loaded plan.
		response.addCalculatedField("referenciaMBCalc", new DetalheItemContaCalc(messages, true, planoPagamentos ));
		response.addCalculatedField("detalheCalc", new DetalheItemContaCalc(messages, false, planoPagamentos ));
		response.addCalculatedField("descItemCalc", new DescItemCalc(planoPagamentos, messages, waitingPaymentsForItems, getShoppingCart()));
		response.addCalculatedField("dateVencimentoCalc", new DataVencimentoCalc(planoPagamentos));
		
		if (getMostraDadosInstituicaoFinanceira()) {
			response.addCalculatedField("dadosInstituicaoFinanceiraCalc", new DadosInstituicaoFinanceiraCalc(messages, alratro));
		}
		// This is registered under the same id as the Sufix field above. It formats the amount
		// with the CXARules currency abbreviation and falls back to "Eur" if that lookup throws.
		response.addCalculatedField("valorItemCalc", new AbstractCalcField() {
	         
	         @Override
	         public String getOrderByField() {
	              return  "vlTotalFalta"; 
	         }
	        
	         @Override
	         public String getValue(Object record, String calcFieldID) {
					String valor = "";
					ShoppingCartItem item = (ShoppingCartItem) record;
					try {
						valor = item.getVlTotalFalta()+" "+CXARules.getInstance(alratro).getDescMoedaSigla();
					} catch (Exception e) {
						valor = item.getVlTotalFalta()+" "+"Eur";
					}
	              return valor;
	         }
	     }); 
			
		// The description filter is added only when the text is non-empty, and it matches with
		// LIKE. The type filter is added for any non-null value, including an empty string, and
		// matches exactly against the codes from getTiposItem.
		if(filtroDescricaoItem != null && !"".equals(filtroDescricaoItem))				
			response.addFilter(new Filter("descItem", FilterType.LIKE, filtroDescricaoItem));			
		if(filtroTipoItem != null)
			response.addFilter(new Filter("codeTipoItem", FilterType.EQUALS, filtroTipoItem));

		// Items are sorted by due date, oldest first, unless the grid asks for another order.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "dateVencimento"));
		
		return response;
	}
	
	/**
	 * The rules object is created once per instance, then cached. Its instance comes from the IoC
	 * registry's initializer, not the inherited field. Any failure is logged and rethrown as
	 * RuleGroupException.
	 */
	public PlanoPagamentosRules getPlanoPagamentosRulesRules() throws RuleGroupException, TooManyContextParamsException, MissingContextException {
		if (planoPagamentoRules == null) {
			try {
				ISIGESInstance alratro = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(null);
				planoPagamentoRules = PlanoPagamentosRules.getInstance(alratro);
			} catch (Exception e) {
				DIFLogger.getLogger().info(e);
				throw new RuleGroupException(e);
			}
		}
		return planoPagamentoRules;
	}
	
	public Boolean getTemPagamentosEmCurso(){
		// This is true once verificarPagamentosEmCurso has found at least one item with a waiting
		// payment.
		return !waitingPaymentsForItems.isEmpty();
	}
	
	
	public List<Option<String>> getTiposItem() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		// The option values P, E and M are the codes that the type filter compares with
		// codeTipoItem.
		result.add(new Option("P", messages.get("tipoItemPropina")));
		result.add(new Option("E", messages.get("tipoItemEmolumento")));
		result.add(new Option("M", messages.get("tipoItemMulta")));
		
		return result;
	}
	
	@Init
	protected void init() throws Exception {
		
		String ajaxMode = (String) context.getRequest().getParameter("ajax_mode");
		
		// The cart is refreshed only for a non-AJAX request, when a cart already exists in the
		// session, and when the form did not come from StepItensEscolhidos or this step. Even then
		// it is refreshed only when its fiscal data is not valid, so moving between the two item
		// steps keeps the cart as it is.
		if (!"true".equals(ajaxMode) && context.getSession().getAttribute(ShoppingCart.SHOPPING_CART_SESSION_ID) != null && (_formsubmitstage == null || (!_formsubmitstage.equalsIgnoreCase(StepItensEscolhidos.class.getSimpleName())
				&& !_formsubmitstage.equalsIgnoreCase(StepSeleccionarItemsConta.class.getSimpleName())))) {
			if (!getShoppingCart().getShowDadosFiscaisValidos()) {
				getShoppingCart(true, null);
			}
		}
		
		// The plan is loaded only for a student with a current account, using the account number
		// and the session.
		if (NetpaUserPreferences.getUserPreferences(context).isAluno() && aluno.getContasCorrente() != null) {
			 planoPagamentos = getPlanoPagamentosRulesRules().getPlanoPagamentosInformationObject(aluno.getContasCorrente().getNumberConta(), context.getSession());
		}
	}
	 
	 @OnAJAX("removeAllItem")
	 public Boolean removeAllItem(IDIFContext context) {
		// Any exception is printed and turned into a false result, so the caller only learns
		// success or failure.
		try {
			getShoppingCart().removeAll();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	 }
	
	 @OnAJAX("removeItem")
		public String removeItem(IDIFContext context) {
			try {
				String id = (String) context.getRequest().getParameter("id");
				getShoppingCart().removeItem(id);
				// After a removal in multi-institution mode, an empty chosen list clears the
				// cart's institution, so the next addItem may pick any institution.
				if (CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo() && getShoppingCart().getItemsEscolhidos().query().asList().size() == 0) {
					getShoppingCart().setIdFinanceira(null);
				}
				return "";
			} catch (Exception e) {
				e.printStackTrace();
				return e.getMessage();
			}
		}
	
	 
	 public void verificarPagamentosEmCurso() throws NumberFormatException, HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException, RuleGroupException, DataSetException, ConfigurationException {
			IDataSet<ShoppingCartItem> itemsConta = getShoppingCart().getItemsConta();
			ArrayList<Long> listaItemsConta = new ArrayList<Long>();
			
			try {
				// When the in-progress payment setting is "IG", no lookup is made and the waiting
				// list is left as it is.
				if (!"IG".equals(CXAConfiguration.getInstance().getComportamentoPagamentosOnlineEmCurso())) {
					try {
						// The business ids of all account items are collected so the lookup is
						// limited to this account's items.
						for (ShoppingCartItem item : itemsConta.query().asList()) {
							listaItemsConta.add(item.getBusinessId());
						}
							
						 RuleResult<List<EcommercePayments>> waitingPayments = PagamentosOnlineRules.getInstance(alratro).getPagamentosEstadoWaiting(getShoppingCart().getNumberContaCorrente(), listaItemsConta);
						 if(waitingPayments.getResult() != null){
							 for (EcommercePayments ecommercePayment : waitingPayments.getResult()) {
								 // A payment's business context is split on commas, and each part
								 // is treated as one item number. For example, "101,102" adds
								 // "101" and "102".
								 String[] splitPaymentContext = ecommercePayment.getBusinessContext().split(",");
								
									for (String numItem : splitPaymentContext) {
										waitingPaymentsForItems.add(numItem);
									}
							 }
						 }
					} catch (Exception e) {
						// Lookup errors are printed and the method returns normally, so the grid
						// and the step still render.
						e.printStackTrace();
					} 
				}	
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
		}
	 
	 @Override
	 protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		
		 // The check runs on entry so getTemPagamentosEmCurso is up to date when the page is
		 // shown.
		 verificarPagamentosEmCurso();
				
		
		return super.wizardStepEnter(context, currentStep);
	}
	 
	 
	 @Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		 // This is the same empty-cart warning as in StepItensEscolhidos, and the submit still
		 // goes on to the parent class.
		 if (getShoppingCart().getItemsEscolhidos().size() == 0) {
			 context.addResultMessage("warn", messages.get("avisoEscolherItemTitle"), messages.get("avisoEscolherItemDesc"), true);
			}
		 
	
		return super.wizardStepSubmit(context, currentStep);
	}	
}
