/*
 * Produces the order-summary figures for its view: the number of chosen cart items and the
 * formatted total. The view also reads the currency label through getDescMoedaSigla. The cart
 * comes from ShoppingCart.getInstance with the injected context, instance, users and messages.
 * After the results are stored, any active transaction on the instance session is committed.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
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
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Resumo Totais do Pedido", service = "PagamentosService")
@View(target = "cxanet/pagamentos/resumoTotais.jsp")
public class ResumoTotais {

	/**
	 * The framework fills these fields through their annotations, and execute and getShoppingCart
	 * read them.
	 */
	@InjectAluno
	AlunoUser aluno;
	@InjectCandidato
	CandidatoUser candidato;
	@Context
	IDIFContext context;
	@InjectDocente
	DocenteUser docente;
	@InjectEntidade
	EntidadeUser entidade;
	@InjectFuncionario
	FuncionarioUser funcionario;
	@InjectMessages
	Map<String, String> messages;
	@InjectALRATRO
	ISIGESInstance alratro;

	@Execute
	public void execute() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, NumberFormatException, ConfigurationException{
		// Results are stored under "total", the count of getItemsEscolhidos (3 chosen items gives
		// 3), and "valor", the cart's formatted total. Both are read before the commit below.
		this.context.addStageResult("total", Integer.valueOf(getShoppingCart().getItemsEscolhidos().size()));
		this.context.addStageResult("valor", getShoppingCart().getValorTotalFormatado());
		// The commit is guarded by isActive because Hibernate rejects a commit on a transaction
		// that is not active.
		if (this.alratro.getSession().getTransaction().isActive())
			this.alratro.getSession().getTransaction().commit();
	}

	/**
	 * Currency label for the view, taken from the CXA rules of the current ALRATRO instance.
	 */
	public String getDescMoedaSigla() throws MissingContextException, DataSetException, RuleGroupException {
		return CXARules.getInstance(this.alratro).getDescMoedaSigla();
	}

	private ShoppingCart getShoppingCart() throws HibernateException, NumberFormatException, MissingContextException, InternalFrameworkException, NetpaUserPreferencesException, DataSetException, ConfigurationException, IdentityManagerException, ALRATROException, RuleGroupException {
		// Each call goes through ShoppingCart.getInstance; execute calls it twice, once for each
		// stage result.
		return ShoppingCart.getInstance(this.context, this.alratro, this.aluno, this.candidato, this.docente, this.funcionario, this.entidade, this.messages);
	}
}
