/*
 * Shows the items the user has already chosen for payment and lets them be removed before moving
 * on. getPagamentos wraps the shopping cart's chosen items in a grid response, adds per-record
 * calculated columns, and also handles a DELETE request by removing the given item from that same
 * cart. getValorTotal reports the count and formatted total of the same chosen items. On entry the
 * step may first send the user to the payer-entity association stage, and on submit it warns when
 * the cart holds no chosen items.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.PedidosAssociacaoEntidadesPagadoras;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DadosInstituicaoFinanceiraCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DetalheItemContaCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Item(s) a Pagar", service = "PagamentosService")
@View(target = "cxanet/pagamentos/stepitensescolhidos.jsp")
public class StepItensEscolhidos extends AbstractPagamentos {

	
	@OnAJAX("pagamentos")
	public IJSONResponse getPagamentos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, MissingContextException, RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {
		
		// The grid is built over the cart's chosen-items dataset, so every column and the DELETE
		// branch below work on the cart that getShoppingCart() holds for this wizard.
		JSONResponseDataSetGrid<ShoppingCartItem> response = new JSONResponseDataSetGrid<ShoppingCartItem>(getShoppingCart().getItemsEscolhidos());
		// The bank data column is added only when getMostraDadosInstituicaoFinanceira() is true,
		// so the grid has a different set of columns depending on that setting.
		if (getMostraDadosInstituicaoFinanceira()) {
			response.addCalculatedField("dadosInstituicaoFinanceiraCalc", new DadosInstituicaoFinanceiraCalc(messages, alratro));
		}
		response.addCalculatedField("valorItemCalc", new AbstractCalcField() {
	         
	         @Override
	         public String getOrderByField() {
	              // Sorting on this column uses the raw vlTotalFalta value, not the formatted text
	              // with the currency suffix.
	              return  "vlTotalFalta"; 
	         }
	        
	         @Override
	         public String getValue(Object record, String calcFieldID) {
					String valor = "";
					ShoppingCartItem item = (ShoppingCartItem) record;
					try {
						// For example, a remaining amount of 12.5 becomes "12.5", a space, and the
						// currency abbreviation that CXARules returns.
						valor = item.getVlTotalFalta()+" "+CXARules.getInstance(alratro).getDescMoedaSigla();
					} catch (Exception e) {
						// If the currency lookup throws, the literal "Eur" is used so the cell
						// still shows the amount.
						valor = item.getVlTotalFalta()+" "+"Eur";
					}
	              return valor;
	         }
	     }); 
		// The plan argument is null here, so the reference column does not depend on any payment
		// plan.
		response.addCalculatedField("referenciaMBCalc", new DetalheItemContaCalc(messages, true, null ));
		
		// This handler also serves the grid's REST delete: the item named by the "id" parameter is
		// removed from the cart before the response is returned.
		if (RESTAction.DELETE.equals(context.getRequest().getRestAction())) {
            String id = (String) context.getRequest().getParameter("id");
            getShoppingCart().removeItem(id);
            response.setActionResponse(response.getRESTfulExecutor().get(id));
        }
		
		return response;
	}
	
	
	@OnAJAX("valorTotal")
	public List<String> getValorTotal() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, NumberFormatException, ConfigurationException {
		List<String> result = new ArrayList<String>();
		// Callers read the result by position: the item count comes first and the formatted total
		// second. For example, three chosen items give ["3", <formatted total>].
		result.add(String.valueOf(getShoppingCart().getItemsEscolhidos().size()));
		result.add(getShoppingCart().getValorTotalFormatado());
		return result;
	}
	
	 @Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep)
			throws Exception {

		// redirectToAssociarEntidade is a Boolean and may be null, so it is checked for null
		// first. The redirect happens only when it is true and the configuration allows
		// payer-entity association. Pending associations are reset before the redirect.
		if (redirectToAssociarEntidade != null && redirectToAssociarEntidade
				&& PedidosEntidadesPagadorasConfiguration.getInstance()
						.getPermiteAssociacaoEntidadesPagadoras()) {
			getShoppingCart().resetAssociacaoEntidadesPendentes();
			NetpaPreferences netpaPreferences = NetpaUserPreferences
					.getUserPreferences(context);
			// The redirect parameters name this stage as the origin and pass the user's student
			// and candidate flags, for example
			// "originStage=StepItensEscolhidos,isAluno=true,isCandidato=false".
			context.redirectTo(
					PedidosAssociacaoEntidadesPagadoras.class.getSimpleName(),
					"originStage="
							+ StepItensEscolhidos.class.getSimpleName()
							+ ",isAluno="
							+ netpaPreferences.isAluno()
							+ ",isCandidato="
							+ netpaPreferences.isCandidato());
		}

		return super.wizardStepEnter(context, currentStep);
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		// The warning is added with the final flag set to true, and the submit is still passed on
		// to the parent class.
		if (getShoppingCart().getItemsEscolhidos().size() == 0) {
			context.addResultMessage("warn", messages.get("avisoEscolherItemTitle"), messages.get("avisoEscolherItemDesc"), true);
		}		
		return super.wizardStepSubmit(context, currentStep);
	}
}
