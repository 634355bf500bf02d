/*
 * Backs the item detail view for one account item. The required itemConta parameter picks the
 * item, and getItem fetches it from a ShoppingCart built for the injected user. The cart and the
 * item are each created on the first request and kept in fields, so repeated getItem calls from
 * the view reuse the same objects within one stage instance.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Mostra os detalhes de um item em conta.
 */

@StageDefinition(name = "Detalhe do Item de Conta", 
	service = "PagamentosService")

@View(target = "cxanet/pagamentos/detalheItemConta.jsp")		
public class DetalheItemConta {

	@Context
	protected IDIFContext 	context;
	/**
	 * Each user slot is injected by profile, and all four go unchanged to
	 * ShoppingCart.getInstance, whichever of them are set.
	 */
	@InjectAluno
	AlunoUser               aluno;
	@InjectCandidato
	CandidatoUser           candidato;
	@InjectDocente
	DocenteUser             docente;
	@InjectFuncionario
	FuncionarioUser         funcionario;
	/**
	 * Declared required; getItem uses it as the key of the item to fetch from the cart.
	 */
	@Parameter(constraints = "required")
	Long                    itemConta;
	@InjectMessages
	Map<String, String>     messages;
	@InjectALRATRO
	ISIGESInstance          alratro;
	private ShoppingCartItem itemscc = null;
	private ShoppingCart    shoppingCart;

	public ShoppingCartItem getItem() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException, RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {

		// Cached after the first lookup, so a later change to itemConta is not seen; a null result
		// is fetched again on the next call.
		if ( itemscc == null )
			itemscc = getShoppingCart().getItem(itemConta);
		return itemscc;
	}

	private ShoppingCart getShoppingCart() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException, RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {

		// The cart is built once and reused; the null argument fills the getInstance slot between
		// the user objects and messages.
		if ( shoppingCart == null )
			shoppingCart = ShoppingCart.getInstance(context, alratro, aluno, candidato, docente, funcionario, null, messages);
		return shoppingCart;
	}
}
