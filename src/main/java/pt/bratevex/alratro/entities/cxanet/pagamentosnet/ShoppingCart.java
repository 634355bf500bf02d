/*
 * Keeps, per web session, one payer's current account, the payable account items and unpaid
 * payment-plan instalments of that account, the subset the user has chosen, and the chosen payment
 * type, and starts and completes an online payment for that subset. One of the two getInstance
 * factories resolves the account number, either from the logged-in profiles or from a given
 * number, and stores the cart under SHOPPING_CART_SESSION_ID so later requests reuse it. Payable
 * items load lazily into itemsContaCorrente, addItem and selectAll copy them into itemsEscolhidos,
 * and every total and fee is computed from itemsEscolhidos. inicializarPagamento branches on
 * tipoPagamento to create references or a gateway request, and processarPagamento handles the
 * return from the gateway; both write their outcome into resultadosPagamento for the view. Several
 * Boolean fields cache lookups with null meaning "not yet computed", and the reset methods set
 * them back to null.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.NotImplementedException;
import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.model.rules.PaymentFlow;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.ecommerce.ECommerceBusinessCXAImpl;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.EntidadeSibs;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.PlanoPagtoPrest;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.cxa.ViewItemsDetail;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesConstants;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosRules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.model.rules.sil.datacontracts.ReferenciaMB;
import pt.bratevex.alratro.model.storedprocs.cxa.CXAStoredProcedures;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * All instance state is mutable and is read by the view between requests. The constructor is
 * private, so only the two getInstance factories create carts.
 */
public class ShoppingCart {

	/**
	 * Keys written into resultadosPagamento: this one holds the Boolean outcome, the exception
	 * keys hold display messages, and the extended key holds extra text such as gateway warnings
	 * or the joined reference lines of a failed reference creation.
	 */
	public static final String					RESULTADO_PAGAMENTO                                  = "success";
	public static final String					RESULTADO_PAGAMENTO_EXCEPTION                        = "exception";
	public static final String					RESULTADO_PAGAMENTO_EXCEPTION_USER_FRIENDLY_MESSAGE  = "exceptionUserFriendlyMessage";
	public static final String					RESULTADO_PAGAMENTO_EXTENDED                         = "resultExtended";
	/**
	 * Holds the enum name of the payment type. The next key holds its icon path as looked up in
	 * tiposPagamentosImagePath.
	 */
	public static final String					RESULTADO_PAGAMENTO_TIPO_PAGAMENTO                   = "tipoPagamento";

	public static final String					RESULTADO_PAGAMENTO_TIPO_PAGAMENTO_IMG               = "tipoPagamentoImagePath";

	/**
	 * Session attribute name under which the cart is stored. isInSession, removeFromSession and
	 * both factories all use it.
	 */
	public static final String					SHOPPING_CART_SESSION_ID                             = "PagamentosOnlineShoppingCart";

	public static String						descMoeda                                            = null;

	/**
	 * Maps a payment type to its icon path. The static block fills five types; the SIBSOPP entry
	 * is written only by getTipoPagamentoImagePath, so until that has run, inicializarPagamento
	 * stores a null icon for that type.
	 */
	private static Map<TiposPagamentoOnline, String>	tiposPagamentosImagePath = new HashMap<TiposPagamentoOnline, String>();

	/**
	 * A cart counts as present only when the attribute holds a non-null value.
	 */
	public static boolean isInSession(IDIFContext idifContext) {
		return idifContext.getSession().getAttribute(SHOPPING_CART_SESSION_ID) != null;
	}

	/**
	 * Overwrites the attribute with null, which isInSession and both factories read as "no cart",
	 * so the next factory call builds a fresh one.
	 */
	public static void removeFromSession(IDIFContext idifContext) {
		idifContext.getSession().addAttribute(SHOPPING_CART_SESSION_ID, null);
	}
	
	static {

		// SIBSOPP is left out here because its icon depends on each institution's configuration;
		// getTipoPagamentoImagePath sets it.
		tiposPagamentosImagePath.put(TiposPagamentoOnline.REFERENCIAS_MB, "img/simb_mb.png");
		tiposPagamentosImagePath.put(TiposPagamentoOnline.REDUNICRE, "img/simb_redunicre.png");
		tiposPagamentosImagePath.put(TiposPagamentoOnline.TPA_VIRTUAL, "img/simb_netCaixa.png");
		tiposPagamentosImagePath.put(TiposPagamentoOnline.PAYPAL, "img/simb_paypal.png");
		tiposPagamentosImagePath.put(TiposPagamentoOnline.MBWAY, "img/simb_mbway.png");
	}

	/**
	 * Returns the session cart if there is one; otherwise it builds a cart from the logged-in
	 * profiles, checked in the order aluno, candidato, docente, funcionario, entidade. A matching
	 * profile whose user has an account overwrites the account number. An account is created only
	 * while the number is still null, so a later profile without an account keeps an earlier
	 * profile's number. The individuo is replaced by each matching profile. Example: aluno with
	 * account 10 and funcionario with account 20 gives account 20 and the funcionario's individuo.
	 */
	public static ShoppingCart getInstance(IDIFContext idifContext, ISIGESInstance alratro, AlunoUser alunoUser,
			CandidatoUser candidatoUser, DocenteUser docenteUser, FuncionarioUser funcionarioUser,
			EntidadeUser entidadeUser, Map<String, String> messages)
					throws HibernateException, NetpaUserPreferencesException, IdentityManagerException,
					InternalFrameworkException, ALRATROException, MissingContextException, RuleGroupException,
					DataSetException, NumberFormatException, ConfigurationException {

		// With no session there is nothing to read, and the code goes on to build a new cart.
		ShoppingCart shoppingCart = null;
		
		if(idifContext.getSession() != null) {
			shoppingCart = (ShoppingCart) idifContext.getSession().getAttribute(SHOPPING_CART_SESSION_ID);
		}
		
		if (shoppingCart == null) {
			CXARules.getInstance(alratro).getConfigCXA().getTableMoedasByCdMoedaEur();
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(idifContext);

			// Without preferences, or with none of the five profiles, access is refused using the
			// perfilSemAcesso message keys.
			if (netpaPreferences == null || (!netpaPreferences.isAluno() && !netpaPreferences.isCandidato()
					&& !netpaPreferences.isDocente() && !netpaPreferences.isFuncionario() && !netpaPreferences.isEntidade())) {
				throw new ALRATROException(messages.get("perfilSemAcesso"), messages.get("perfilSemAcessoDetalhe"));
			}

			// The account number starts as null; the profile blocks below fill it in.
			shoppingCart = new ShoppingCart(alratro, null, messages);

			if (netpaPreferences.isAluno() && alunoUser != null && alunoUser.getAluno() != null) {
				shoppingCart.alunosId = alunoUser.getAluno().getId();

				if (alunoUser.getContasCorrente() != null) {
					shoppingCart.numberContaCorrente = alunoUser.getContasCorrente().getNumberConta();
				}

				// If creation reports failure without an exception, the number stays null; the
				// cart is still built, and loadShoppingCartItems later throws naoTemContaCorrente.
				if (shoppingCart.numberContaCorrente == null) {
					RuleResult<Long> criaContaCorrenteAluno = CXARules.getInstance(alratro).criaContaCorrenteAluno(
							alunoUser.getAluno().getId().getCodeCurso(), alunoUser.getAluno().getId().getCodeAluno());

					if (criaContaCorrenteAluno.isSuccess()) {
						shoppingCart.numberContaCorrente = criaContaCorrenteAluno.getResult();
					} else if (criaContaCorrenteAluno.getException() != null) {
						throw new ALRATROException(criaContaCorrenteAluno.getException());
					}

				}

				shoppingCart.individuo = alunoUser.getAluno().getIndividuo();

			}

			if (netpaPreferences.isCandidato() && candidatoUser != null && candidatoUser.getCandidato() != null) {
				shoppingCart.candidatosId = candidatoUser.getCandidato().getId();

				if (candidatoUser.getContasCorrente() != null) {
					shoppingCart.numberContaCorrente = candidatoUser.getContasCorrente().getNumberConta();
				}

				// Same creation rule as for students, keyed by the candidate's academic year and
				// candidate code.
				if (shoppingCart.numberContaCorrente == null) {
					RuleResult<Long> criaContaCorrenteCandidato = CXARules.getInstance(alratro).criaContaCorrenteCandidato(
							candidatoUser.getCandidato().getId().getCodeLectivo(),
							candidatoUser.getCandidato().getId().getCodeCandidato());

					if (criaContaCorrenteCandidato.isSuccess()) {
						shoppingCart.numberContaCorrente = criaContaCorrenteCandidato.getResult();
					} else if (criaContaCorrenteCandidato.getException() != null) {
						throw new ALRATROException(criaContaCorrenteCandidato.getException());
					}
				}

				shoppingCart.individuo = candidatoUser.getCandidato().getIndividuo();
			}

			if (netpaPreferences.isDocente() && docenteUser != null && docenteUser.getDocente() != null) {
				if (docenteUser.getContasCorrente() != null) {
					shoppingCart.numberContaCorrente = docenteUser.getContasCorrente().getNumberConta();
				}
				// A docente's account is created through the funcionario rule, using the docente's
				// funcionario code.
				if (shoppingCart.numberContaCorrente == null) {
					RuleResult<Long> criaContaCorrenteFuncionario = CXARules.getInstance(alratro)
							.criaContaCorrenteFuncionario(docenteUser.getCodeFuncionario());

					if (criaContaCorrenteFuncionario.isSuccess()) {
						shoppingCart.numberContaCorrente = criaContaCorrenteFuncionario.getResult();
					} else if (criaContaCorrenteFuncionario.getException() != null) {
						throw new ALRATROException(criaContaCorrenteFuncionario.getException());
					}
				}
				shoppingCart.individuo = docenteUser.getDocente().getIndividuo();
			}

			if (netpaPreferences.isFuncionario() && funcionarioUser != null && funcionarioUser.getFuncionario() != null) {

				if (funcionarioUser.getContasCorrente() != null) {
					shoppingCart.numberContaCorrente = funcionarioUser.getContasCorrente().getNumberConta();
				}

				// Same creation rule as for docentes, with the funcionario's own code.
				if (shoppingCart.numberContaCorrente == null) {
					RuleResult<Long> criaContaCorrenteFuncionario = CXARules.getInstance(alratro)
							.criaContaCorrenteFuncionario(funcionarioUser.getCodeFuncionario());

					if (criaContaCorrenteFuncionario.isSuccess()) {
						shoppingCart.numberContaCorrente = criaContaCorrenteFuncionario.getResult();
					} else if (criaContaCorrenteFuncionario.getException() != null) {
						throw new ALRATROException(criaContaCorrenteFuncionario.getException());
					}
				}

				shoppingCart.individuo = funcionarioUser.getFuncionario().getIndividuo();
			}

			if (netpaPreferences.isEntidade() && entidadeUser != null && entidadeUser.getEntidade() != null) {
				
				
				if (entidadeUser.getContasCorrente() != null) {
					shoppingCart.numberContaCorrente = entidadeUser.getContasCorrente().getNumberConta();
				}

				// Entity accounts are created from the entity's table id.
				if (shoppingCart.numberContaCorrente == null) {
					RuleResult<Long> criaContaCorrenteEntidade = CXARules.getInstance(alratro).criaContaCorrenteEntidade(entidadeUser.getEntidade().getTableEntidadesId());

					if (criaContaCorrenteEntidade.isSuccess()) {
						shoppingCart.numberContaCorrente = criaContaCorrenteEntidade.getResult();
					} else if (criaContaCorrenteEntidade.getException() != null) {
						throw new ALRATROException(criaContaCorrenteEntidade.getException());
					}
				}

				// An entity login has no individuo; it clears any individuo set by an earlier
				// profile, so payment requests are then built with a null individuo.
				shoppingCart.individuo = null;
					
				
			}

			// Set directly from fiscal validity alone. getShowDadosFiscaisValidos applies its
			// wider formula, which also counts pending associations, only after
			// resetShowDadosFiscaisValidos has cleared this value.
			shoppingCart.showDadosFiscaisValidos = !shoppingCart.getIndividuoDadosFiscaisValidos();
			// The payer-entity association step is offered only when the configuration allows it
			// and the user has not yet answered.
			shoppingCart.showAssociacaoEntidades = PedidosEntidadesPagadorasConfiguration.getInstance()
					.getPermiteAssociacaoEntidadesPagadoras() && !shoppingCart.getRespondeuAssociacaoEntidades();

			// Stored so later requests in the same session get this same cart back.
			idifContext.getSession().addAttribute(SHOPPING_CART_SESSION_ID, shoppingCart);
		}

		return shoppingCart;

	}

	/**
	 * Builds a cart for a given account number. The session cart is reused only when it belongs to
	 * the same account; otherwise the account is looked up and a new cart replaces the stored one.
	 * Example: session cart for account 5, called with 7, gives a new cart for 7, and the cart for
	 * 5 is dropped from the session.
	 */
	public static ShoppingCart getInstance(IDIFContext idifContext, ISIGESInstance alratro, Long nrContaCorrente,
			Map<String, String> messages) throws HibernateException, ALRATROException, MissingContextException,
					RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {

		// A null number is rejected before any lookup is made.
		if (nrContaCorrente == null) {
			throw new ALRATROException(messages.get("faltaNrContaTitle"), messages.get("faltaNrContaDesc"));
		} else {
			ShoppingCart shoppingCart = null;

			// Unlike the other factory, the context may be null here; the session is then neither
			// read nor written, and the cart is only returned.
			if (idifContext != null && idifContext.getSession() != null) {
				shoppingCart = (ShoppingCart) idifContext.getSession().getAttribute(SHOPPING_CART_SESSION_ID);
			}

			// Objects.equals also covers a stored cart whose account number is null.
			if (shoppingCart != null && Objects.equals(shoppingCart.getNumberContaCorrente(), nrContaCorrente)) {
				return shoppingCart;
			}

			Query<Contascorrentes> query = Contascorrentes.getDataSetInstance().query();

			// The account number is compared in its string form.
			query.equals("numberConta", nrContaCorrente.toString());
			// A left outer join keeps accounts that have no individuo; their cart then has a null
			// individuo.
			query.addJoin(Contascorrentes.FK().individuo(), JoinType.LEFT_OUTER_JOIN);

			Contascorrentes contaCorrente = query.singleValue();

			if (contaCorrente != null) {
				// The account number comes from the row that was found, not from the argument.
				shoppingCart = new ShoppingCart(alratro, contaCorrente.getNumberConta(), messages);
				shoppingCart.alunosId = contaCorrente.getAlunosId();
				shoppingCart.individuo = contaCorrente.getIndividuo();
				shoppingCart.alunosId = contaCorrente.getAlunosId();
				// Accounts of docentes, funcionarios or entities leave both ids null, which makes
				// getRespondeuAssociacaoEntidades true and the pending-association list empty.
				shoppingCart.candidatosId = contaCorrente.getCandidatosId();
				
				
				// Guards a row whose account number is null.
				if (shoppingCart.numberContaCorrente == null) {
					throw new ALRATROException(messages.get("naoTemContaCorrente"), messages.get("naoTemContaCorrenteDetalhe"));
				}
				
				// A null context means the cart is returned without being stored.
				if(idifContext != null) {
					idifContext.getSession().addAttribute(SHOPPING_CART_SESSION_ID, shoppingCart);
				}

				// Same flag formula as the other factory, evaluated after the cart is in the
				// session.
				shoppingCart.showDadosFiscaisValidos = !shoppingCart.getIndividuoDadosFiscaisValidos();
				shoppingCart.showAssociacaoEntidades = PedidosEntidadesPagadorasConfiguration.getInstance()
						.getPermiteAssociacaoEntidadesPagadoras() && !shoppingCart.getRespondeuAssociacaoEntidades();
			} else {
				// An account number with no row is reported with the same access-denied messages
				// as a missing profile.
				throw new ALRATROException(messages.get("perfilSemAcesso"), messages.get("perfilSemAcessoDetalhe"));
			}


			return shoppingCart;
		}
	}

	/**
	 * Changes the shared static map on every call, so the SIBSOPP icon reflects the last
	 * institution asked about; callers take turns, so each reads the icon it set.
	 */
	public static synchronized String getTipoPagamentoImagePath(TiposPagamentoOnline tipoPagamentoOnline, String idFinanceira) {
		try {
			// The configuration is read up to three times. A blank or "N" value maps SIBSOPP to
			// the card icon, and "R" maps it to the icon shared with REDUNICRE. Any other value
			// leaves the entry from an earlier call in place, or none at all.
			if (StringUtils.isEmpty(PagamentosOnlineConfiguration.getInstance(idFinanceira).getIntermediarioSIBSOPP())) {
				tiposPagamentosImagePath.put(TiposPagamentoOnline.SIBSOPP, "img/debitCreditCard.png");
			} else if (PagamentosOnlineConfiguration.getInstance(idFinanceira).getIntermediarioSIBSOPP().equals("N")) {
				tiposPagamentosImagePath.put(TiposPagamentoOnline.SIBSOPP, "img/debitCreditCard.png");
			} else if (PagamentosOnlineConfiguration.getInstance(idFinanceira).getIntermediarioSIBSOPP().equals("R")) {
				tiposPagamentosImagePath.put(TiposPagamentoOnline.SIBSOPP, "img/simb_redunicre.png");
			}
		} catch (ConfigurationException e) {
			// A configuration failure is only printed, and the lookup goes on with whatever
			// SIBSOPP entry already exists.
			e.printStackTrace();
		}

		// For every type other than SIBSOPP the entry comes from the static block.
		return tiposPagamentosImagePath.get(tipoPagamentoOnline);
	}

	/**
	 * Merges reference-creation results. The first call, with a null accumulator, returns the
	 * joined result object itself. Later calls AND the success flags, keep the first exception and
	 * append the joined list to the accumulator, changing that object in place. Example:
	 * accumulator success with [r1], joined failure with exception e and [] gives failure, e,
	 * [r1]. The joined result must not be null.
	 */
	private static RuleResult<List<String>> joinResultadoReferenciasMB(RuleResult<List<String>> refMB,
			RuleResult<List<String>> refMBToJoin) {
		if (refMB == null) {
			refMB = refMBToJoin;
		} else {
			refMB.setSuccess(refMB.isSuccess() && refMBToJoin.isSuccess());
			if (refMB.getException() == null) {
				refMB.setException(refMBToJoin.getException());
			}

			if (refMBToJoin.getResult() != null) {
				refMB.getResult().addAll(refMBToJoin.getResult());
			}
		}

		return refMB;
	}

	/**
	 * Builds the payable list with unpaid plan instalments first and account items after them.
	 * Each instalment id is also appended to prestacoesPlanoPagamentosOrdemCronologica in query
	 * order, and validarOrdemCronologicaPrestacaoPlanoPagamento treats that order as the
	 * chronological rank.
	 */
	private static List<ShoppingCartItem> getShoppingCartItems(Long numberContaCorrente, Map<String, String> messages,
			ShoppingCart shoppingCart)
					throws DataSetException, RuleGroupException, MissingContextException {
		List<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
		PlanoPagamentosRules planoPagamentosRules = PlanoPagamentosRules.getInstance(shoppingCart.alratro);
		Query<PlanoPagtoPrest> queryPrestacoes = planoPagamentosRules
				.getPrestacoesPlanoPagamentosPorContaDS(numberContaCorrente);
		// Filters registered on the cart narrow the instalment query; they take effect only when
		// this method runs.
		if (CollectionUtils.isNotEmpty(shoppingCart.getFiltrosPrestacoes())) {
			for (Filter f : shoppingCart.getFiltrosPrestacoes()) {
				queryPrestacoes.addFilter(f);
			}
		}
		// Only instalments still marked as not settled ("N") are offered.
		queryPrestacoes.equals("liquidada", "N");
		for (PlanoPagtoPrest prest : queryPrestacoes.asList()) {
			// The "PrestacaoPP:" prefix tells instalments apart from account items, whose ids are
			// item numbers. inicializaReferenciasMB and processRefMBRealTime rely on it.
			String id = "PrestacaoPP:" + prest.getId();
			shoppingCart.prestacoesPlanoPagamentosOrdemCronologica.add(id);
			ShoppingCartItem shoppingCartItem = new ShoppingCartItem(id);
			shoppingCartItem.setDescItem(messages.get("planoPagamento") + " - " + prest.getNumberPrestacao()
							+ messages.get("prestacao"));
			// A null academic year means instalments add no year to the pending-association query.
			shoppingCartItem.setCodeLectAlu(null);
			shoppingCartItem.setCodeTipoItem('Z');
			shoppingCartItem.setDescTipoItem(messages.get("planoPagamento"));
			shoppingCartItem.setBusinessId(prest.getId());
			// Parsed with Long.valueOf, so a non-numeric institution id throws
			// NumberFormatException and aborts the whole load.
			shoppingCartItem.setIdIfinanceira(Long.valueOf(prest.getAttributeAsString("ID_IFINANCEIRA")));
			// Instalments count as not invoiced, so any chosen instalment makes
			// hasTodosItemsFaturados false.
			shoppingCartItem.setItemFacturado('N');
			shoppingCartItem.setCobrancaCoerciva("N");
			// The remaining debt is the amount to pay; getValorTotal sums this field over the
			// chosen items.
			shoppingCartItem.setVlTotalFalta((BigDecimal) prest.getAttribute("VALOR_DIVIDA"));
			shoppingCartItem.setDateVencimento(prest.getDateVencimento());
			shoppingCartItem.setReferencia(prest.getAttributeAsString("REF_MB"));
			list.add(shoppingCartItem);
		}
		RuleResult<Query<ViewItemsDetail>> itemsContaCorrenteResult = CXARules.getInstance(shoppingCart.alratro)
				.getItemsAPagamento(numberContaCorrente);
		// If the rule fails, the account items are skipped and only the instalments are returned,
		// with no error raised.
		if (itemsContaCorrenteResult.isSuccess()) {
			// The distinct type descriptions are sorted, and every account item then gets the same
			// joined text. Example: types B, A, B give "A, B" on every item.
			SortedSet<String> tiposItens = new TreeSet<String>();
			List<ShoppingCartItem> listItensConta = new ArrayList<ShoppingCartItem>();
			Query<ViewItemsDetail> queryItems = itemsContaCorrenteResult.getResult();
			if (CollectionUtils.isNotEmpty(shoppingCart.getFiltrosItems())) {
				for (Filter f : shoppingCart.filtrosItems) {
					queryItems.addFilter(f);
				}
			}
			for (ViewItemsDetail item : queryItems.asList()) {
				ShoppingCartItem shoppingCartItem = new ShoppingCartItem(item);
				tiposItens.add(item.getDescTipoItem());
				listItensConta.add(shoppingCartItem);
			}
			String descTipoItens = CollectionUtils.listToSeparatedString(new ArrayList<String>(tiposItens), ", ");
			for (ShoppingCartItem shoppingCartItem : listItensConta) {
				shoppingCartItem.setDescTipoItem(descTipoItens);
			}
			list.addAll(listItensConta);
		}
		return list;
	}
	
	/**
	 * Filters apply only when the items are next loaded; call loadShoppingCartItems(true) to
	 * refresh an already loaded list.
	 */
	public void addFiltroItem(Filter filter) {
		filtrosItems.add(filter);
	}
	
	public void addFiltroPrestacao(Filter filter) {
		filtrosPrestacoes.add(filter);
	}
	
	/**
	 * Adds one payable item by id, loading the payable list if needed; an unknown id is ignored
	 * and the cart is returned unchanged. In multi-institution mode the first chosen item fixes
	 * idFinanceira, and an item from another institution throws. Example: idFinanceira "3" with an
	 * item from 5 gives the message with 3 and 5 substituted. Instalment order is not checked
	 * here.
	 */
	public ShoppingCart addItem(String id) throws DataSetException, MissingContextException, RuleGroupException,
			ALRATROException, ConfigurationException, BusinessException {
		this.loadShoppingCartItems(false);
		ShoppingCartItem item = this.itemsContaCorrente.get(id);
		if (item == null) {
			return this;
		}
		if (isMultiInstituicaoFinanceiraAtivo()) {
			if (idFinanceira == null) {
				setIdFinanceira(item.getIdIfinanceira().toString());
			} else if (!idFinanceira.equals(item.getIdIfinanceira().toString())) {
				throw new BusinessException(messages.get("erroSelecaoInstFinanceiraDiferente")
						.replace("${financeiraAtual}", this.getIdFinanceira()).replace("${financeiraDiferente}", item
								.getIdIfinanceira().toString()));
			}
		}
		this.itemsEscolhidos.insert(item);
		// The pending-association list depends on the academic years of the chosen items, so it is
		// recomputed on next use.
		resetAssociacaoEntidadesPendentes();
		return this;
	}
	
	/**
	 * Only the filter lists are cleared; items already loaded stay until a reload.
	 */
	public void clearFiltrosItemsEPrestacoes() {
		getFiltrosItems().clear();
		getFiltrosPrestacoes().clear();
	}
	
	/**
	 * Lazily lists pending payer-entity association requests for the student, or else the
	 * candidate, limited to the academic years of the chosen items and to requests whose date
	 * range contains today. Carts with neither id get an empty list. A DataSetException is printed
	 * and leaves the cache null, so the next call queries again.
	 */
	public List<PedAssocEntd> getAssociacaoEntidadesPendentes() {
		if (associacaoEntidadesPendentes == null) {
			if (alunosId == null && candidatosId == null) {
				associacaoEntidadesPendentes = new ArrayList<PedAssocEntd>();
			} else {
				try {
					List<String> anosLectivosItems = new ArrayList<>();
	
					for (ShoppingCartItem item : this.getItemsEscolhidos().query().asList()) {
						anosLectivosItems.add(item.getCodeLectAlu());
					}
					Query<PedAssocEntd> query = this.alratro.getCXA().getPedAssocEntdDataSet().query();
					// When the account has both ids, the student branch wins.
					if (this.alunosId != null) {
						query.equals(PedAssocEntd.FK().histalun().alunos().id().CODECURSO(), this.alunosId.getCodeCurso().toString());
						query.equals(PedAssocEntd.FK().histalun().alunos().id().CODEALUNO(), this.alunosId.getCodeAluno().toString());
					} else if (this.candidatosId != null) {
						query.equals(PedAssocEntd.FK().candidatos().id().CODELECTIVO(), this.candidatosId.getCodeLectivo());
						query.equals(PedAssocEntd.FK().candidatos().id().CODECANDIDATO(), this.candidatosId.getCodeCandidato().toString());
					}
					query.in(PedAssocEntd.FK().tableLectivo().CODELECTIVO(), anosLectivosItems);
					query.equals(PedAssocEntd.FK().tableEstPedAssocEntd().ID(), PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE.toString());
					// Raw SQL compares the database's current date, truncated to the day, with the
					// request's start and end dates.
					query.addFilter(new Filter(FilterType.SQL, "trunc(sysdate) between dt_inicio and dt_fim"));
					this.associacaoEntidadesPendentes = query.asList();
				} catch (DataSetException e) {
					e.printStackTrace();
				}
			}
		}
		return associacaoEntidadesPendentes;
	}
	
	public String getContextSummaryValue() {
		return contextSummaryValue;
	}
	
	public TableEntidades getEntidadePagamento() {
		return entidadePagamento;
	}
	
	public List<Filter> getFiltrosItems() {
		return filtrosItems;
	}
	
	public List<Filter> getFiltrosPrestacoes() {
		return filtrosPrestacoes;
	}
	
	public String getIdFinanceira() {
		return idFinanceira;
	}
	
	public Individuo getIndividuo() {
		return individuo;
	}
	
	/**
	 * Cached result of the stored procedure for this account. A transaction is begun only if none
	 * is active, and only a transaction begun here is committed, so a caller's open transaction is
	 * left as it was.
	 */
	public Boolean getIndividuoDadosFiscaisValidos() {
		if (this.individuoDadosFiscaisValidos == null) {
			boolean wasActive = alratro.getSession().getTransaction().isActive();
			if (!wasActive) {
				alratro.getSession().beginTransaction();
			}
			try {
				this.individuoDadosFiscaisValidos = CXAStoredProcedures.getIndividuoDadosFiscaisValidos(
						alratro.getSession(), this.numberContaCorrente);
			} catch (SQLException e) {
				e.printStackTrace();
				// Not known to be valid: the fiscal-data step is shown.
				this.individuoDadosFiscaisValidos = false;
			}
			if (!wasActive) {
				alratro.getSession().getTransaction().commit();
			}
		}
		return this.individuoDadosFiscaisValidos;
	}

	/**
	 * Built once, and only when multi-institution mode is on; otherwise the field stays null and
	 * null is returned. Maps each active institution's id to its abbreviation, or to its name when
	 * the abbreviation is empty. Example: id 2 with an empty abbreviation and name X gives "2" to
	 * X.
	 */
	public HashMap<String, String> getInstituicaoFinanceiraMap() {
		try {
			if (CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo()
					&& this.instituicaoFinanceiraMap == null) {
				try {
					// The map is assigned before the query runs, so a query failure leaves an
					// empty or partial map that later calls do not rebuild.
					this.instituicaoFinanceiraMap = new HashMap<>();
					Query<Ifinanceira> query = this.alratro.getCXA().getIfinanceiraDataSet().query();
					query.addFilter(new Filter("activa", FilterType.EQUALS, "S"));
					List<Ifinanceira> instituicoesFinanceiras = query.asList();
					for (Ifinanceira ifinanceira : instituicoesFinanceiras) {
						String descInstituicaoFinanceira = "";
						if (StringUtils.isNotEmpty(ifinanceira.getAbreviatura())) {
							descInstituicaoFinanceira = ifinanceira.getAbreviatura();
						} else {
							descInstituicaoFinanceira = ifinanceira.getNome();
						}
						this.instituicaoFinanceiraMap.put(ifinanceira.getIdIfinanceira().toString(),
								descInstituicaoFinanceira);
					}
				} catch (DataSetException e) {
					e.printStackTrace();
				}
			}
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}
		return this.instituicaoFinanceiraMap;
	}
	
	public ShoppingCartItem getItem(Long numberItem)
			throws MissingContextException, DataSetException, RuleGroupException, ALRATROException {
		loadShoppingCartItems(false);
		// Account items use the item number as key, and plan instalments use the
		// "PrestacaoPP:" prefix instead.
		return itemsContaCorrente.get(String.valueOf(numberItem));
	}

	/**
	 * Returns the cached dataset itself, so changes made by the caller affect the cart.
	 */
	public IDataSet<ShoppingCartItem> getItemsConta()
			throws MissingContextException, DataSetException, RuleGroupException, ALRATROException {
		this.loadShoppingCartItems(false);
		return itemsContaCorrente;
	}

	public ListDataSet<ShoppingCartItem> getItemsEscolhidos() {
		return itemsEscolhidos;
	}
	
	public String getNrTelefoneMBWay() {
		return nrTelefoneMBWay;
	}
	
	public Long getNumberContaCorrente() {
		return numberContaCorrente;
	}
	
	public Boolean getOneShot() {
		return oneShot;
	}
	
	public Boolean getPagamentoProcessado() {
		return pagamentoProcessado;
	}

	public EcommercePayments getPaymentRecord() {
		return paymentRecord;
	}

	public String getPrefixoPais() {
		return prefixoPais;
	}
	
	public List<String> getPrestacoesPlanoPagamentosOrdemCronologica() {
		return prestacoesPlanoPagamentosOrdemCronologica;
	}
	
	/**
	 * Cached answer to whether the payer already responded about entity association. Students:
	 * true when there is no history row or its answer is "S" in any case. Candidates: looked up by
	 * the key "codeLectivo:codeCandidato", for example L and 7 give "L:7". Carts with neither id
	 * count as answered. A lookup error is printed and gives false.
	 */
	public Boolean getRespondeuAssociacaoEntidades() {
		if (this.respondeuAssociacaoEntidades == null) {
			if (this.alunosId != null) {
				// Same rule as the fiscal check: only a transaction begun here is committed.
				boolean wasActive = alratro.getSession().getTransaction().isActive();
				if (!wasActive) {
					alratro.getSession().beginTransaction();
				}
				try {
					Histalun histalun = CSERules.getInstance(alratro)
							.getHistorico(alunosId.getCodeCurso(), alunosId.getCodeAluno()).getResult();
					this.respondeuAssociacaoEntidades = histalun == null
							|| "S".equalsIgnoreCase(histalun.getRespAssocEntd());
				} catch (Exception e) {
					e.printStackTrace();
					// Not known to be answered: the association step is shown.
					this.respondeuAssociacaoEntidades = false;
				}
				if (!wasActive) {
					alratro.getSession().getTransaction().commit();
				}
			} else if (candidatosId != null) {
				// The candidate branch opens no transaction and catches only runtime exceptions.
				try {
					Candidatos candidato = this.alratro.getCSS().getCandidatosDataSet().get(candidatosId.getCodeLectivo()
							+ ":" + candidatosId.getCodeCandidato());
					this.respondeuAssociacaoEntidades = candidato == null
							|| "S".equalsIgnoreCase(candidato.getRespAssocEntd());
				} catch (RuntimeException e) {
					e.printStackTrace();
					this.respondeuAssociacaoEntidades = false;
				}
			} else {
				this.respondeuAssociacaoEntidades = true;
			}
		}
		return this.respondeuAssociacaoEntidades;
	}
	
	public Map<String, Object> getResultadosPagamento() {
		return resultadosPagamento;
	}
	
	/**
	 * Set by the factories and never recomputed here.
	 */
	public Boolean getShowAssociacaoEntidades() {
		return showAssociacaoEntidades;
	}
	
	/**
	 * When null, it is recomputed as "fiscal data invalid or pending associations exist". Example:
	 * valid fiscal data with one pending request gives true.
	 */
	public Boolean getShowDadosFiscaisValidos() throws DataSetException, ConfigurationException {
		if (this.showDadosFiscaisValidos == null) {
			this.showDadosFiscaisValidos = !this.getIndividuoDadosFiscaisValidos() || this.getTemAssociacaoEntidadesPendentes();
		}
		return showDadosFiscaisValidos;
	}
	
	/**
	 * Evaluated left to right with short-circuiting, so the association query runs only when some
	 * chosen item is not invoiced and the configuration allows associations.
	 */
	public Boolean getTemAssociacaoEntidadesPendentes() throws DataSetException, ConfigurationException {
		return !this.hasTodosItemsFaturados() && PedidosEntidadesPagadorasConfiguration.getInstance().getPermiteAssociacaoEntidadesPagadoras()
				&& !this.getAssociacaoEntidadesPendentes().isEmpty();
	}
	
	public TiposPagamentoOnline getTipoPagamento() {
		return tipoPagamento;
	}
	
	public Boolean getUtilizarEntidadePagadora() {
		return utilizarEntidadePagadora;
	}
	
	/**
	 * The fee depends on the payment type, the current total and the selected institution; a null
	 * type or institution is passed through unchanged.
	 */
	public BigDecimal getValorTaxaAdicional() throws NumberFormatException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		return PagamentosOnlineRules.getInstance(alratro).getValorTaxaAdicional(getTipoPagamento(), getValorTotal(), this.getIdFinanceira());
	}
	
	/**
	 * "0.00" has no grouping and uses DecimalFormat's default half-even rounding; the comma
	 * replacement forces a dot in locales that use a decimal comma. Example: 12.5 gives "12.50",
	 * 1.005 gives "1.00".
	 */
	public String getValorTaxaAdicionalFormatado() throws NumberFormatException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(this.getValorTaxaAdicional()).replace(',', '.');
	}
	
	/**
	 * Sums the remaining amounts of the chosen items; an empty cart gives zero.
	 */
	public BigDecimal getValorTotal() throws NumberFormatException, DataSetException {
		BigDecimal total = new BigDecimal(0);
		for (ShoppingCartItem item : this.getItemsEscolhidos().query().asList()) {
			total = total.add(item.getVlTotalFalta());
		}
		return total;
	}
	
	/**
	 * The fee and the total are each computed again on every call.
	 */
	public BigDecimal getValorTotalComTaxaAdicional() throws NumberFormatException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		return PagamentosOnlineRules.getInstance(alratro).getValorTaxaAdicional(getTipoPagamento(), getValorTotal(), this.getIdFinanceira()).add(this.getValorTotal());
	}
	
	public String getValorTotalComTaxaAdicionalFormatado() throws NumberFormatException, MissingContextException, RuleGroupException, DataSetException, ConfigurationException {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(this.getValorTotalComTaxaAdicional()).replace(',', '.');
	}
	
	public String getValorTotalFormatado() throws NumberFormatException, DataSetException {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(getValorTotal()).replace(',', '.');
	}
	
	/**
	 * True when no chosen item has an invoiced flag other than S or T; an empty cart also gives
	 * true because the count is zero.
	 */
	public Boolean hasTodosItemsFaturados() throws DataSetException {
		return this.getItemsEscolhidos().query().addFilter(new Filter("itemFacturado", FilterType.NOT_IN, "S,T"))
				.count() == 0;
	}
	
	/**
	 * Starts an MBWAY payment for the chosen items. Both URLs lead back to the
	 * ProcessarPagamentoOnline stage with redirect=true, and the context carries the payer-entity
	 * flag (defaulted to false when unset), the phone number and the country prefix. Unlike the
	 * other gateway types, success here already marks the payment as processed and records the
	 * outcome in resultadosPagamento.
	 */
	private Boolean inicializaMBWAY(IDIFContext idifContext, Map<String, String> itemsCodes, ISIGESInstance alratro)
			throws NumberFormatException, MissingContextException, DataSetException, RuleGroupException,
			RGPDException, ConfigurationException {
		PaymentRequest paymentRequest = PagamentosOnlineRules.getInstance(alratro)
				.newPaymentRequest(individuo, getValorTotal(), itemsCodes,
						TiposPagamentoOnline.MBWAY, this.getIdFinanceira())
				.getResult();
		paymentRequest.setReturnURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=true&redirect=true"));
		paymentRequest.setCancelURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=false&redirect=true"));
		Map<String, String> paymentContext = new HashMap<String, String>();
		Boolean utilizarEntidadePagadora = this.getUtilizarEntidadePagadora();
		if (utilizarEntidadePagadora == null) {
			utilizarEntidadePagadora = false;
		}
		paymentContext.put(ECommerceBusinessCXAImpl.UTILIZAR_ENTIDADE_PAGADORA_KEY,
				utilizarEntidadePagadora.toString());
		paymentContext.put("NrAdesaoMBWAY", this.getNrTelefoneMBWay());
		paymentContext.put("prefixoPais", this.getPrefixoPais());
		paymentRequest.setPaymentContext(paymentContext);
		RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(
				numberContaCorrente, TiposPagamentoOnline.MBWAY, paymentRequest, getIdFinanceira());
		Boolean result = response.isSuccess();
		if (response.isSuccess()) {
			paymentRecord = response.getResult();
			pagamentoProcessado = true;
			resultadosPagamento.put(RESULTADO_PAGAMENTO, true);
			resultadosPagamento.put("paymentRecord", paymentRecord);
		} else {
			if (response.getException() != null) {
				response.getException().printStackTrace();
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, response.getException().getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Starts a PAYPAL payment. Its cancel URL adds cancel=true, which processarPagamento reads to
	 * cancel a payment whose status is W. utilizarEntidadePagadora must be set before this runs,
	 * because toString is called on it directly.
	 */
	private Boolean inicializaPayPal(IDIFContext idifContext, Map<String, String> itemsCodes, ISIGESInstance alratro)
			throws NumberFormatException, MissingContextException, DataSetException, RuleGroupException,
			RGPDException, ConfigurationException {
		PaymentRequest paymentRequest = PagamentosOnlineRules.getInstance(alratro)
				.newPaymentRequest(individuo, getValorTotal(), itemsCodes,
						TiposPagamentoOnline.PAYPAL, this.getIdFinanceira())
				.getResult();
		paymentRequest.setReturnURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=true&redirect=true"));
		paymentRequest.setCancelURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=false&redirect=true&cancel=true"));
		Map<String, String> paymentContext = new HashMap<String, String>();
		paymentContext.put(ECommerceBusinessCXAImpl.UTILIZAR_ENTIDADE_PAGADORA_KEY,
				getUtilizarEntidadePagadora().toString());
		paymentRequest.setPaymentContext(paymentContext);
		RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(
				numberContaCorrente, TiposPagamentoOnline.PAYPAL, paymentRequest, getIdFinanceira());
		Boolean result = response.isSuccess();
		// On success only the record is kept; the caller is expected to go on to
		// processarPagamento for the outcome.
		if (response.isSuccess()) {
			paymentRecord = response.getResult();
		} else {
			if (response.getException() != null) {
				response.getException().printStackTrace();
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, response.getException().getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Starts a REDUNICRE payment; same shape as the PAYPAL path, but the URLs carry no redirect or
	 * cancel flags.
	 */
	private Boolean inicializaRedunicre(IDIFContext idifContext, Map<String, String> itemsCodes, ISIGESInstance alratro)
			throws NumberFormatException, MissingContextException, DataSetException, RuleGroupException,
			RGPDException, ConfigurationException {
		PaymentRequest paymentRequest = PagamentosOnlineRules.getInstance(alratro)
				.newPaymentRequest(individuo, getValorTotal(), itemsCodes,
						TiposPagamentoOnline.REDUNICRE, this.getIdFinanceira())
				.getResult();
		paymentRequest.setReturnURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=true"));
		paymentRequest.setCancelURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=false"));
		Map<String, String> paymentContext = new HashMap<String, String>();
		paymentContext.put(ECommerceBusinessCXAImpl.UTILIZAR_ENTIDADE_PAGADORA_KEY,
				getUtilizarEntidadePagadora().toString());
		paymentRequest.setPaymentContext(paymentContext);
		RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(
				numberContaCorrente, TiposPagamentoOnline.REDUNICRE, paymentRequest, getIdFinanceira());
		Boolean result = response.isSuccess();
		if (response.isSuccess()) {
			paymentRecord = response.getResult();
		} else {
			if (response.getException() != null) {
				response.getException().printStackTrace();
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, response.getException().getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Splits the chosen items into account items and plan instalments by id prefix. If no
	 * institution of the items uses real-time calculation, references come from two batch rule
	 * calls whose results are merged. Otherwise account items share one reference per institution
	 * and each instalment gets its own. Example, real-time: three account items at two
	 * institutions plus two instalments give four references.
	 */
	private Boolean inicializaReferenciasMB(IDIFContext idifContext, List<ShoppingCartItem> items, ISIGESInstance alratro)
			throws Exception {
		RuleResult<List<String>> criacaoRefMBResult = null;

		List<Long> itensCC = new ArrayList<>();
		List<Long> prestacoesPP = new ArrayList<>();
		List<ShoppingCartItem> scItensCC = new ArrayList<>();
		List<ShoppingCartItem> scPrestacoesPP = new ArrayList<>();

		for (ShoppingCartItem item : items) {
			if (item.getId().startsWith("PrestacaoPP:")) {
				prestacoesPP.add(item.getBusinessId());
				scPrestacoesPP.add(item);
			} else {
				itensCC.add(item.getBusinessId());
				scItensCC.add(item);
			}
		}

		// A single real-time institution among the items moves every item onto the real-time path.
		boolean fornecedorRealTime = isFornecedorRealTime(items);

		// With no items at all the accumulator stays null, and publicarResultadoReferenciasMB then
		// returns false without writing any reference keys.
		if (!fornecedorRealTime) {
			if (itensCC.size() > 0) {
				criacaoRefMBResult = joinResultadoReferenciasMB(criacaoRefMBResult,
						CXARules.getInstance(alratro).criaReferenciasMB(numberContaCorrente, itensCC));
			}
			if (prestacoesPP.size() > 0) {
				criacaoRefMBResult = joinResultadoReferenciasMB(criacaoRefMBResult,
						CXARules.getInstance(alratro).criaReferenciasMBPrestacoesPlanoPagamento(numberContaCorrente,
								prestacoesPP));
			}

			return publicarResultadoReferenciasMB(criacaoRefMBResult, idifContext);
		}

		if (scItensCC.size() > 0) {
			criacaoRefMBResult = joinResultadoReferenciasMB(criacaoRefMBResult,
					processRefMBRealTime(idifContext, scItensCC, alratro));
		}

		// Each plan instalment gets its own real-time reference
		if (scPrestacoesPP.size() > 0) {
			for (ShoppingCartItem prestacao : scPrestacoesPP) {
				criacaoRefMBResult = joinResultadoReferenciasMB(criacaoRefMBResult,
						processRefMBRealTime(idifContext, Arrays.asList(prestacao), alratro));
			}
		}

		return publicarResultadoReferenciasMB(criacaoRefMBResult, idifContext);
	}
	
	/**
	 * Starts a SIBSOPP payment; same shape and preconditions as the REDUNICRE path.
	 */
	private Boolean inicializaSIBSOPP(IDIFContext idifContext, Map<String, String> itemsCodes, ISIGESInstance alratro)
			throws NumberFormatException, MissingContextException, DataSetException, RuleGroupException,
			RGPDException, ConfigurationException {
		PaymentRequest paymentRequest = PagamentosOnlineRules.getInstance(alratro)
				.newPaymentRequest(individuo, getValorTotal(), itemsCodes,
						TiposPagamentoOnline.SIBSOPP, this.getIdFinanceira())
				.getResult();
		paymentRequest.setReturnURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=true"));
		paymentRequest.setCancelURL(HttpUtils.getBaseURL(idifContext) + TagLibUtils.getStageLinkWithParameters(
				ProcessarPagamentoOnline.class.getSimpleName(), "pagamentoEfectuado=false"));
		Map<String, String> paymentContext = new HashMap<String, String>();
		paymentContext.put(ECommerceBusinessCXAImpl.UTILIZAR_ENTIDADE_PAGADORA_KEY,
				getUtilizarEntidadePagadora().toString());
		paymentRequest.setPaymentContext(paymentContext);
		RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(
				numberContaCorrente, TiposPagamentoOnline.SIBSOPP, paymentRequest, getIdFinanceira());
		Boolean result = response.isSuccess();
		if (response.isSuccess()) {
			paymentRecord = response.getResult();
		} else {
			if (response.getException() != null) {
				response.getException().printStackTrace();
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, response.getException().getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Starts a TPA_VIRTUAL payment. The return URL is only the stage's simple class name, and no
	 * cancel URL is set. On success the request and record are also put in the session under
	 * "paymentRequest" and "paymentRecord".
	 */
	private Boolean inicializaTPAVirtual(IDIFContext idifContext, Map<String, String> itemsCodes, ISIGESInstance alratro)
			throws NumberFormatException, MissingContextException, DataSetException, RuleGroupException,
			RGPDException, ConfigurationException {
		PaymentRequest paymentRequest = PagamentosOnlineRules.getInstance(alratro)
				.newPaymentRequest(individuo, getValorTotal(), itemsCodes,
						TiposPagamentoOnline.TPA_VIRTUAL, this.getIdFinanceira())
				.getResult();
		paymentRequest.setReturnURL(ProcessarPagamentoOnline.class.getSimpleName());
		Map<String, String> paymentContext = new HashMap<String, String>();
		paymentContext.put(ECommerceBusinessCXAImpl.UTILIZAR_ENTIDADE_PAGADORA_KEY,
				getUtilizarEntidadePagadora().toString());
		paymentRequest.setPaymentContext(paymentContext);
		RuleResult<EcommercePayments> response = PagamentosOnlineRules.getInstance(alratro).inicializarPagamentoOnline(
				numberContaCorrente, TiposPagamentoOnline.TPA_VIRTUAL, paymentRequest, getIdFinanceira());
		Boolean result = response.isSuccess();
		if (response.isSuccess()) {
			paymentRecord = response.getResult();
			idifContext.getSession().addAttribute("paymentRequest", paymentRequest);
			idifContext.getSession().addAttribute("paymentRecord", paymentRecord);
		} else {
			if (response.getException() != null) {
				response.getException().printStackTrace();
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, response.getException().getMessage());
			}
		}
		return result;
	}
	
	/**
	 * Entry point for paying the chosen items. A fresh result map is created on every call, so any
	 * earlier outcome is discarded. Without a payment type it returns false and the map stays
	 * empty. A type not handled below also returns false, but the type and icon keys stay in the
	 * map.
	 */
	public Boolean inicializarPagamento(IDIFContext idifContext, ISIGESInstance alratro) throws Exception {
		Boolean result = false;
		this.resultadosPagamento = new HashMap<>();
		if (getTipoPagamento() != null) {
			resultadosPagamento.put(RESULTADO_PAGAMENTO_TIPO_PAGAMENTO, getTipoPagamento().name());
			resultadosPagamento.put(RESULTADO_PAGAMENTO_TIPO_PAGAMENTO_IMG,
					tiposPagamentosImagePath.get(getTipoPagamento()));

			// A TreeMap keeps the item codes ordered by id, each id mapped to its description, for
			// the gateway request.
			Map<String, String> itemsCodes = new TreeMap<String, String>();
			List<ShoppingCartItem> shoppingCartItemList = this.itemsEscolhidos.query().asList();
			for (ShoppingCartItem shoppingCartItem : shoppingCartItemList) {
				itemsCodes.put(shoppingCartItem.getId(), shoppingCartItem.getDescItem());
			}

			if (TiposPagamentoOnline.REFERENCIAS_MB.equals(getTipoPagamento())) {
				// Multibanco references work on the item objects themselves rather than on codes.
				result = inicializaReferenciasMB(idifContext, shoppingCartItemList, alratro);
			} else if (TiposPagamentoOnline.REDUNICRE.equals(getTipoPagamento())) {
				result = inicializaRedunicre(idifContext, itemsCodes, alratro);
			} else if (TiposPagamentoOnline.TPA_VIRTUAL.equals(getTipoPagamento())) {
				result = inicializaTPAVirtual(idifContext, itemsCodes, alratro);
			} else if (TiposPagamentoOnline.PAYPAL.equals(getTipoPagamento())) {
				result = inicializaPayPal(idifContext, itemsCodes, alratro);
			} else if (TiposPagamentoOnline.MBWAY.equals(getTipoPagamento())) {
				result = inicializaMBWAY(idifContext, itemsCodes, alratro);
			} else if (TiposPagamentoOnline.SIBSOPP.equals(getTipoPagamento())) {
				result = inicializaSIBSOPP(idifContext, itemsCodes, alratro);
			}
			
			return result;
		} else {
			return false;
		}
	}

	/**
	 * True when at least one EntidadeSibs row with metodoCalc "R" belongs to the institution of
	 * any given item; duplicate institution ids in the list change nothing.
	 */
	public boolean isFornecedorRealTime(List<ShoppingCartItem> items) throws DataSetException {
		List<Long> iFinanceiras = new ArrayList<>();
		for (ShoppingCartItem item : items) {
			iFinanceiras.add(item.getIdIfinanceira());
		}

		Query<EntidadeSibs> entidadeSibsQuery = this.alratro.getCXA().getEntidadeSibsDataSet().query();
		entidadeSibsQuery.equals("metodoCalc", "R");
		entidadeSibsQuery.in(EntidadeSibs.FK().ifinanceira().IDIFINANCEIRA(),
				CollectionUtils.listToCommaSeparatedString(iFinanceiras));
		return entidadeSibsQuery.count() > 0;
	}

	public Boolean isMultiInstituicaoFinanceiraAtivo() throws ConfigurationException {
		return CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo();
	}

	/**
	 * True when any of the six online payment types is active in the named institution's
	 * configuration.
	 */
	public Boolean isPagamentoOnlineDisponivelInstituicaoFinanceira(String idFinanceira)
			throws ConfigurationException {
		PagamentosOnlineConfiguration pagamentosOnlineConfiguration = PagamentosOnlineConfiguration
				.getInstance(idFinanceira);
		return pagamentosOnlineConfiguration.getTipoPagamentoREDUNICREActiva()
				|| pagamentosOnlineConfiguration.getTipoPagamentoReferenciasMultiBancoActiva()
				|| pagamentosOnlineConfiguration.getTipoPagamentoTPAVirtualActiva()
				|| pagamentosOnlineConfiguration.getTipoPagamentoPayPalActiva()
				|| pagamentosOnlineConfiguration.getTipoPagamentoMBWAYActiva()
				|| pagamentosOnlineConfiguration.getTipoPagamentoSIBSOPPActiva();
	}
	
	/**
	 * Loads the payable items once and then serves the cache until ignoreCache is true. An account
	 * number is required; the dataset is keyed by "id", which getItem and addItem look up.
	 */
	public ListDataSet<ShoppingCartItem> loadShoppingCartItems(boolean ignoreCache)
			throws MissingContextException, DataSetException, RuleGroupException, ALRATROException {
		if (ignoreCache || itemsContaCorrente == null) {
			if (numberContaCorrente == null) {
				throw new ALRATROException(messages.get("naoTemContaCorrente"), messages.get("naoTemContaCorrenteDetalhe"));
			}
			itemsContaCorrente = new ListDataSet<ShoppingCartItem>(ShoppingCartItem.class, "id");
			itemsContaCorrente.setData(ShoppingCart.getShoppingCartItems(numberContaCorrente, messages, this));
		}
		return itemsContaCorrente;
	}
	
	/**
	 * Builds real-time references one per financial institution. The active EntidadeSibs row is
	 * looked up once per institution. The first item of an institution creates its reference with
	 * today as start date, its own due date as limit and its own amount; later items raise the
	 * limit to the latest due date and add their amounts. Example: 10.00 due D1 and 5.50 due a
	 * later D2 give 15.50 with limit D2.
	 */
	private RuleResult<List<String>> processRefMBRealTime(IDIFContext idifContext, List<ShoppingCartItem> items,
			ISIGESInstance alratro) throws Exception {
		// The result starts as failure with an empty list, so a caller given an empty item list
		// gets a failure without an exception.
		RuleResult<List<String>> criacaoRefMBResult = new RuleResult<List<String>>(false);
		criacaoRefMBResult.setResult(new ArrayList<String>());

		Map<Long, Long> entidadeMap = new HashMap<>();
		Map<Long, ReferenciaMB> refMBPorIFinanceiraMap = new HashMap<>();
		Map<Long, Map<String, String>> itensPorIFinanceiraMap = new HashMap<>();

		ReferenciaMB mb = null;
		Long idFinanceira;

		boolean isItensCC = true;
		List<Long> itemsBusinessIDs = new ArrayList<>();

		// Group the items into one reference per financial institution
		for (ShoppingCartItem shoppingCartItem : items) {
			// Taken from the first item; inicializaReferenciasMB passes either only account items
			// or one single instalment, so every item in a call agrees.
			isItensCC = !items.get(0).getId().startsWith("PrestacaoPP:");
			itemsBusinessIDs.add(shoppingCartItem.getBusinessId());
			idFinanceira = shoppingCartItem.getIdIfinanceira();

			if (!entidadeMap.containsKey(idFinanceira)) {
				Query<EntidadeSibs> queryEntidadeSibs = this.alratro.getCXA().getEntidadeSibsDataSet().query();
				queryEntidadeSibs.equals(EntidadeSibs.FK().ifinanceira().IDIFINANCEIRA(), idFinanceira.toString());
				queryEntidadeSibs.equals("activa", "S");
				entidadeMap.put(idFinanceira, queryEntidadeSibs.singleValue().getId().getEntidade());
			}

			mb = null;

			if (!refMBPorIFinanceiraMap.containsKey(idFinanceira)) {
				mb = new ReferenciaMB();
				mb.setIdIFinanceira(idFinanceira);
				mb.setDataIniPag(new Date());
				mb.setDataLimPag(shoppingCartItem.getDateVencimento());
				mb.setEntidade(entidadeMap.get(idFinanceira));
				mb.setItensConta(new ArrayList<Long>());
				mb.setNumeroConta(numberContaCorrente);
				mb.setValor(shoppingCartItem.getVlTotalFalta());
			} else {
				mb = refMBPorIFinanceiraMap.get(idFinanceira);
				// A null limit is replaced, and otherwise only a later due date is kept.
				if (mb.getDataLimPag() == null || mb.getDataLimPag().compareTo(shoppingCartItem.getDateVencimento()) < 0) {
					mb.setDataLimPag(shoppingCartItem.getDateVencimento());
				}
				mb.setValor(mb.getValor().add(shoppingCartItem.getVlTotalFalta()));
			}

			refMBPorIFinanceiraMap.put(idFinanceira, mb);

			Map<String, String> itensContaMap = itensPorIFinanceiraMap.get(idFinanceira);

			if (itensContaMap == null) {
				itensContaMap = new TreeMap<String, String>();
			}

			// Item codes are grouped per institution so each reference is created with just its
			// own items.
			itensContaMap.put(shoppingCartItem.getId(), shoppingCartItem.getDescItem());
			itensPorIFinanceiraMap.put(idFinanceira, itensContaMap);
		}

		// HashMap order decides the order of the references, and so which one becomes ref0 in
		// publicarResultadoReferenciasMB.
		for (ReferenciaMB referenciaMB : refMBPorIFinanceiraMap.values()) {
			RuleResult<String> refMBResult = CXARules.getInstance(this.alratro).criaReferenciasMBRealTime(referenciaMB,
					this.individuo, itensPorIFinanceiraMap.get(referenciaMB.getIdIFinanceira()), isItensCC,
					getIdFinanceira(), null);
			// The success flag is set from each reference's result in turn; a failure that carries
			// an exception stops the loop, after recording its message in resultadosPagamento.
			criacaoRefMBResult.setSuccess(refMBResult.isSuccess());
			if (criacaoRefMBResult.isSuccess()) {
				String refMB = refMBResult.getResult();
				// Encodes each reference as entidade-referencia-valor-institution, the layout
				// publicarResultadoReferenciasMB splits on "-". toPlainString avoids exponent
				// notation, e.g. 1E+2 becomes "100".
				criacaoRefMBResult.getResult()
						.add(referenciaMB.getEntidade() + "-" + refMB + "-" + referenciaMB.getValor().toPlainString()
								+ "-" + referenciaMB.getIdIFinanceira());
			} else {
				if (refMBResult.getException() != null) {
					refMBResult.getException().printStackTrace();
					resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, refMBResult.getException().getMessage());
					criacaoRefMBResult.setException(refMBResult.getException());
					criacaoRefMBResult.setSuccess(false);
					break;
				}
			}
		}

		return criacaoRefMBResult;
	}
	
	/**
	 * Handles the return from a gateway using the request parameters. When the status is W and the
	 * request carries cancel=true, the payment is cancelled for the session user. It writes the
	 * outcome into the map created by inicializarPagamento. Any exception, including a missing
	 * result, is reported as failure with its message, and the cart is marked processed in every
	 * case.
	 */
	public void processarPagamento(IDIFContext idifContext, ISIGESInstance alratro) {
		final String HAS_WARNINGS = "has warnings.:";
		try {
			RuleResult<EcommercePayments> pagamentoResult = PagamentosOnlineRules
					.getInstance(alratro).processaPagamentoOnline(getTipoPagamento(), getPaymentRecord(),
							idifContext.getRequest().getParameters(), getIdFinanceira());

			if (PaymentStatus.W.name().equals(pagamentoResult.getResult().getStatus())) {
				Boolean cancelPayment = Boolean
						.valueOf(StringUtils.nvl(StringUtils.toStringOrNull(idifContext.getRequest().getParameter("cancel")),
								"false"));
				if (cancelPayment) {
					PaymentFlow.getInstance().cancelPayment(getPaymentRecord().getId(),
							idifContext.getSession().getUser().getID());
				}
			}

			resultadosPagamento.put(RESULTADO_PAGAMENTO, pagamentoResult.isSuccess());
			if (!pagamentoResult.isSuccess()) {
				if (pagamentoResult.getException() != null) {
					resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, pagamentoResult.getException().getMessage());
				} else {
					String msg = pagamentoResult.getResult().getStatusMessage();
					String resultMessage = "";
					if (msg != null) {
						// Gateway messages are cleaned for display: #SEP# becomes a line break,
						// the text is split on "doProcess", and pieces containing "doInit" are
						// dropped. Example: "doInit failed#SEP#doProcess refused" becomes "doInit
						// failed<br />doProcess refused", splits into "doInit failed<br />" and "
						// refused", and gives " refused".
						if (msg.contains("#SEP#")) {
							msg = msg.replaceAll("#SEP#", "<br />");
						}
						String[] messageSplit = msg.split("doProcess");
						for (String str : messageSplit) {
							if (!str.contains("doInit")) {
								resultMessage += str;
							}
						}
					}

					resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, resultMessage);
					// The user-friendly message is added only when the gateway supplied a
					// non-empty one.
					if (StringUtils.isNotEmpty(pagamentoResult.getResult().getErrorFriendlyUserMessage())) {
						resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION_USER_FRIENDLY_MESSAGE,
								pagamentoResult.getResult().getErrorFriendlyUserMessage());
					}
				}
			} else if (pagamentoResult.getResult().getStatusMessage() != null
					&& pagamentoResult.getResult().getStatusMessage().toLowerCase().contains(HAS_WARNINGS)) {
				// Keeps only the text after the marker. Example: "OK has warnings.:low balance"
				// gives "low balance".
				String msg = pagamentoResult.getResult().getStatusMessage();
				// The marker is found in any letter case, as in the check above.
				resultadosPagamento.put(RESULTADO_PAGAMENTO_EXTENDED,
						msg.substring(msg.toLowerCase().indexOf(HAS_WARNINGS) + HAS_WARNINGS.length()));
			}

			// The record is published on every path that reaches this line, success or failure.
			resultadosPagamento.put("paymentRecord", pagamentoResult.getResult());
		} catch (Exception e) {
			resultadosPagamento.put(RESULTADO_PAGAMENTO, false);
			resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION, e.getMessage());
		}
		pagamentoProcessado = true;
	}

	/**
	 * Publishes reference results for the view. A null result returns false and writes nothing. On
	 * failure, an exception message (SQL and Hibernate errors are translated into the user's
	 * language) or the joined reference lines are stored and false is returned. On success each
	 * reference gets ref{i} keys, the count is stored, the cart is marked processed and
	 * paymentRecord is cleared, since references have no gateway record.
	 */
	private boolean publicarResultadoReferenciasMB(RuleResult<List<String>> criacaoRefMBResult,
			IDIFContext idifContext) {
		if (criacaoRefMBResult != null) {
			boolean referenciasForamAtribuidas = criacaoRefMBResult.isSuccess();
			if (!criacaoRefMBResult.isSuccess()) {
				if (criacaoRefMBResult.getException() != null) {
					String exceptionMessage = criacaoRefMBResult.getException().getMessage();
					if (criacaoRefMBResult.getException() instanceof SQLException
							|| criacaoRefMBResult.getException() instanceof HibernateException) {
						exceptionMessage = HibernateUtil.getMessage(criacaoRefMBResult.getException(),
								idifContext.getLanguage()).getMessage();
					}
					resultadosPagamento.put(RESULTADO_PAGAMENTO_EXCEPTION,
							exceptionMessage.replaceAll("#SEP#", "<br />"));
				} else {
					StringBuffer extendedResult = new StringBuffer();
					for (String str : criacaoRefMBResult.getResult()) {
						extendedResult.append(str).append("<br />");
					}
					resultadosPagamento.put(RESULTADO_PAGAMENTO_EXTENDED, extendedResult.toString());
				}
				return false;
			}

			String sigla = "Eur";
			try {
				// Any failure to read the currency symbol is ignored, and "Eur" is kept.
				sigla = CXARules.getInstance(alratro).getDescMoedaSigla();
			} catch (Exception e) {

			}
			// Each result has the form entidade-referencia-valor-idFinanceira
			for (int i = 0; i < criacaoRefMBResult.getResult().size(); i++) {
				String[] values = criacaoRefMBResult.getResult().get(i).split("-");
				resultadosPagamento.put("ref" + i + "Entidade", values[0]);
				resultadosPagamento.put("ref" + i + "MB", values[1]);
				resultadosPagamento.put("ref" + i + "Valor", values[2]);
				// Formatted with the default locale, with grouping and two decimals. Example:
				// value "1234.5" with symbol Eur gives "1,234.50 Eur" in an English locale.
				resultadosPagamento.put("ref" + i + "ValorFormated",
						String.format("%1$,.2f", new Double(values[2].replace(",", "."))) + " " + sigla);
				resultadosPagamento.put("ref" + i + "IdFinanceira", values[3]);
			}
			resultadosPagamento.put("totalReferencias", criacaoRefMBResult.getResult().size());

			resultadosPagamento.put(RESULTADO_PAGAMENTO, referenciasForamAtribuidas);

			pagamentoProcessado = true;
			paymentRecord = null;

			return true;
		}
		return false;
	}
	
	/**
	 * Deletes each chosen item by its id attribute and clears the institution, so the next addItem
	 * or selectAll can start from any institution.
	 */
	public ShoppingCart removeAll() throws DataSetException {
		for (ShoppingCartItem item : this.itemsEscolhidos.query().asList()) {
			this.itemsEscolhidos.delete(item.getAttributeAsString("id"));
		}
		this.idFinanceira = null;
		this.resetAssociacaoEntidadesPendentes();
		return this;
	}
	
	/**
	 * The institution is released only once the cart becomes empty.
	 */
	public ShoppingCart removeItem(String id) throws DataSetException {
		this.itemsEscolhidos.delete(id);
		if (CollectionUtils.isEmpty(this.itemsEscolhidos.getData())) {
			this.idFinanceira = null;
		}
		resetAssociacaoEntidadesPendentes();
		return this;
	}
	
	@Deprecated
	public void reset() {
		throw new NotImplementedException("Reset function of ShoppingCart is not yet implemented");
	}
	
	/**
	 * Each reset sets a cache back to null so the matching getter computes it again on its next
	 * call.
	 */
	public void resetAssociacaoEntidadesPendentes() {
		this.associacaoEntidadesPendentes = null;
	}
	
	public void resetIndividuoDadosFiscaisValidos() {
		this.individuoDadosFiscaisValidos = null;
	}
	
	public void resetRespondeuAssociacaoEntidades() {
		this.respondeuAssociacaoEntidades = null;
	}
	
	/**
	 * A cached true is kept, so a step already shown stays shown. A null or false value is cleared
	 * together with the fiscal-data cache, so the next getShowDadosFiscaisValidos runs the stored
	 * procedure again.
	 */
	public void resetShowDadosFiscaisValidos() {
		if (this.showDadosFiscaisValidos == null || this.showDadosFiscaisValidos == false) {
			this.showDadosFiscaisValidos = null;
			resetIndividuoDadosFiscaisValidos();
		}
	}
	
	/**
	 * Chooses every payable item. In multi-institution mode with no institution yet, the first
	 * loaded item fixes it, and instalments load first; only items of that institution are then
	 * chosen. Example: items at institutions 1, 2, 1 give idFinanceira "1" and two chosen items.
	 */
	public ShoppingCart selectAll()
			throws DataSetException, MissingContextException, RuleGroupException, ALRATROException, ConfigurationException {
		this.loadShoppingCartItems(false);
		List<ShoppingCartItem> items = itemsContaCorrente.getData();
		Boolean multiInstituicao = isMultiInstituicaoFinanceiraAtivo();
		if (multiInstituicao && this.idFinanceira == null && !items.isEmpty()) {
			setIdFinanceira(items.get(0).getIdIfinanceira().toString());
		}
		for (ShoppingCartItem shoppingCartItem : items) {
			if (multiInstituicao && !Objects.equals(idFinanceira, shoppingCartItem.getIdIfinanceira().toString())) {
				continue;
			}
			this.itemsEscolhidos.insert(this.itemsContaCorrente.get(shoppingCartItem.getId()));
		}
		this.resetAssociacaoEntidadesPendentes();
		return this;
	}
	
	public void setContextSummaryValue(String contextSummaryValue) {
		this.contextSummaryValue = contextSummaryValue;
	}
	
	public void setEntidadePagamento(TableEntidades entidadePagamento) {
		this.entidadePagamento = entidadePagamento;
	}
	
	public void setIdFinanceira(String idFinanceira) {
		this.idFinanceira = idFinanceira;
	}
	
	public void setNrTelefoneMBWay(String nrTelefoneMBWay) {
		this.nrTelefoneMBWay = nrTelefoneMBWay;
	}
	
	public void setNumberContaCorrente(Long numberContaCorrente) {
		this.numberContaCorrente = numberContaCorrente;
	}
	
	public void setOneShot(Boolean oneShot) {
		this.oneShot = oneShot;
	}
	
	public void setPagamentoProcessado(Boolean pagamentoProcessado) {
		this.pagamentoProcessado = pagamentoProcessado;
	}
	
	public void setPrefixoPais(String prefixoPais) {
		this.prefixoPais = prefixoPais;
	}
	
	public void setRespondeuAssociacaoEntidades(Boolean respondeuAssociacaoEntidades) {
		this.respondeuAssociacaoEntidades = respondeuAssociacaoEntidades;
	}
	
	public void setTipoPagamento(TiposPagamentoOnline tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}
	
	public void setUtilizarEntidadePagadora(Boolean utilizarEntidadePagadora) {
		this.utilizarEntidadePagadora = utilizarEntidadePagadora;
	}
	
	/**
	 * Checks that instalments are paid in order. With a null id it checks the chosen instalment
	 * whose id sorts highest as a string. Every instalment before it in the chronological list
	 * must already be chosen. Example: list P1, P2, P3, checking P3 with only P1 chosen needs two
	 * and counts one, so false. A non-null id must be in that list, since a -1 index makes subList
	 * throw.
	 */
	public boolean validarOrdemCronologicaPrestacaoPlanoPagamento(String idToAdd) throws DataSetException {
		boolean result = true;
		if (idToAdd == null) {
			ShoppingCartItem shoppingCartItem = getItemsEscolhidos()
					.query()
					.in("id",
							CollectionUtils
									.listToCommaSeparatedString(getPrestacoesPlanoPagamentosOrdemCronologica()))
					.sortBy("id", SortMode.DESCENDING).singleValue();
			if (shoppingCartItem != null) {
				idToAdd = shoppingCartItem.getId();
			}
		}
		// All earlier instalments must already be chosen
		if (idToAdd != null) {
			// The first instalment has an empty prefix list and always passes.
			int indexOfIdToInsert = getPrestacoesPlanoPagamentosOrdemCronologica().indexOf(idToAdd);
			List<String> listIdThatHaveToExist = getPrestacoesPlanoPagamentosOrdemCronologica().subList(0,
					indexOfIdToInsert);
			if (!listIdThatHaveToExist.isEmpty()) {
				long escolhidos = getItemsEscolhidos().query()
						.in("id",
								CollectionUtils.listToCommaSeparatedString(listIdThatHaveToExist))
						.count();
				result = escolhidos >= listIdThatHaveToExist.size();
			}
		}
		return result;
	}

	/**
	 * Country prefix sent with the MBWAY phone number in the payment context.
	 */
	protected String prefixoPais;

	/**
	 * Cache of active institutions; stays null while multi-institution mode is off.
	 */
	HashMap<String, String>						instituicaoFinanceiraMap = null;	
	private AlunosId alunosId = null;
	/**
	 * Null means "not yet computed"; addItem, removeItem, removeAll and selectAll set it back to
	 * null.
	 */
	private List<PedAssocEntd> associacaoEntidadesPendentes = null;
	private CandidatosId candidatosId = null;
	private String contextSummaryValue = null;
	private TableEntidades entidadePagamento = null;
	/**
	 * Filters are applied only when getShoppingCartItems runs.
	 */
	private List<Filter> filtrosItems = new ArrayList<Filter>();
	private List<Filter> filtrosPrestacoes = new ArrayList<Filter>();
	/**
	 * Institution id in string form; compared with each item's id converted by toString.
	 */
	private String idFinanceira;
	private Individuo individuo;
	private Boolean individuoDadosFiscaisValidos = null;
	/**
	 * Null until the first loadShoppingCartItems call.
	 */
	private ListDataSet<ShoppingCartItem> itemsContaCorrente = null;
	/**
	 * Chosen items, keyed by "id" like the payable list they are copied from.
	 */
	private ListDataSet<ShoppingCartItem> itemsEscolhidos = new ListDataSet<ShoppingCartItem>(ShoppingCartItem.class,
			"id");
	/**
	 * Maps message keys to the display text supplied by the caller; used for item descriptions and
	 * error messages.
	 */
	private Map<String, String> messages;
	private String nrTelefoneMBWay;
	private Long numberContaCorrente;
	private Boolean oneShot = false;
	/**
	 * Set by the MBWAY path, by publicarResultadoReferenciasMB on success and always by
	 * processarPagamento.
	 */
	private Boolean pagamentoProcessado = false;
	/**
	 * Gateway record from the last successful initialisation; processarPagamento needs it and
	 * reference creation clears it.
	 */
	private EcommercePayments paymentRecord;
	/**
	 * Instalment ids in load order, used as the chronological rank.
	 */
	private List<String> prestacoesPlanoPagamentosOrdemCronologica = new ArrayList<String>();
	private Boolean respondeuAssociacaoEntidades = null;
	/**
	 * Replaced by inicializarPagamento and filled by the payment methods for the view.
	 */
	private Map<String, Object> resultadosPagamento = new HashMap<String, Object>();
	private Boolean showAssociacaoEntidades = false;
	/**
	 * Null makes getShowDadosFiscaisValidos compute the value again.
	 */
	private Boolean showDadosFiscaisValidos = null;
	private ISIGESInstance alratro;
	private TiposPagamentoOnline tipoPagamento = null;
	/**
	 * Null until set; only the MBWAY path treats null as false.
	 */
	private Boolean utilizarEntidadePagadora = null;
	
	/**
	 * Only the account number, rules instance and messages are set here; the factories fill the
	 * identity fields and flags afterwards.
	 */
	private ShoppingCart(ISIGESInstance alratro, Long nrContaCorrente, Map<String, String> messages) {
		this.alratro = alratro;
		this.numberContaCorrente = nrContaCorrente;
		this.messages = messages;
	}
	
}
