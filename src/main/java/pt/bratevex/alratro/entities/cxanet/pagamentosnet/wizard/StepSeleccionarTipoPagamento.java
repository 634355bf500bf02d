/*
 * Runs the online-payments wizard step where the user picks a payment method and says whether a
 * paying entity should cover part of the bill. On entry, initWizardData copies the shopping cart's
 * earlier choices into the form parameters and publishes stage results: the total, whether a
 * paying entity exists, and an HTML list of invoiced items. getTemEntidadePagadora looks up a
 * paying entity that is valid today for the candidate or student and caches both the flag and the
 * entity, so getEntidadePagadora relies on it running first. On an error-free submit, the choices
 * are written back to the cart, the cart total is checked against the configured minimum and
 * maximum for the chosen method, and a warning is raised when selected items already carry MB
 * references. initWizardData then runs again before control passes to the superclass.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCart;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DetalheItemContaCalc;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.Tipaluno;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PagamentosOnlineRules;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosRules;
import pt.bratevex.alratro.model.rules.cxa.TiposPagamentoOnline;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Seleccionar Tipo Pagamento", service = "PagamentosService")
@View(target = "cxanet/pagamentos/stepseleccionatipopagamento.jsp")
public class StepSeleccionarTipoPagamento extends AbstractPagamentos {

	/**
	 * Phone number and country prefix are tied to tipoPagamento by the second dependent rule
	 * below, which lists only MBWAY.
	 */
	@Parameter(constraints = "required", linkToForm = "wizPagamentos")
	protected String													nrTelefoneMBWay;

	@Parameter(constraints = "required", linkToForm = "wizPagamentos")
	protected String													prefixoPais;

	@Parameter(constraints = "required", linkToForm = "wizPagamentos")
	@Rules ({
		// utilizarEntidadePagadora depends only on the methods listed here, and REFERENCIAS_MB is
		// not among them.
		@Rule (ruleId = "dependent", parameters = {"utilizarEntidadePagadora"}, value = {"REDUNICRE,TPA_VIRTUAL,PAYPAL,MBWAY,SIBSOPP"}),
		@Rule (ruleId = "dependent", parameters = {"nrTelefoneMBWay,prefixoPais"}, value = {"MBWAY"})
	})
	protected String													tipoPagamento;

	/**
	 * Holds "S", "N" or an empty string; on submit, anything other than a case-insensitive "S" is
	 * stored in the cart as false.
	 */
	@Parameter(constraints = "required", linkToForm = "wizPagamentos")
	protected String													utilizarEntidadePagadora;

	/**
	 * Set only when the lookup in getTemEntidadePagadora finds a matching record; otherwise it
	 * stays null.
	 */
	private TableEntidades												entidadePagadora	= null;

	/**
	 * Three-state cache: null means the lookup has not run yet, and a non-null value is returned
	 * without querying again.
	 */
	private Boolean														temEntidadePagadora	= null;

	/**
	 * Calls getTemEntidadePagadora only for its side effect of filling the cache. When every item
	 * is already invoiced that method returns early, so this returns whatever the field already
	 * held, null if no earlier lookup ran.
	 */
	public TableEntidades getEntidadePagadora() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, DataSetException, ALRATROException, RuleGroupException, NumberFormatException, ConfigurationException {
		getTemEntidadePagadora();

		return entidadePagadora;
	}

	public Boolean getTemEntidadePagadora() throws NetpaUserPreferencesException, HibernateException, DataSetException, ALRATROException, IdentityManagerException, InternalFrameworkException, MissingContextException, RuleGroupException, NumberFormatException, ConfigurationException {

		// This check comes before the cache check and never writes the cache, so a fully invoiced
		// cart answers false without fixing the cached value.
		if (getShoppingCart().hasTodosItemsFaturados()) {
			return false;
		}

		if (temEntidadePagadora == null) {
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
			if (netpaPreferences.isCandidato()) {
				// Candidate path: finds a CandEntidade for this candidate's school year and
				// candidate code that is valid today and has a positive emolument percentage. The
				// join loads the entity table so getTableEntidades can be read afterwards.
				Query<CandEntidade> query = alratro.getCSS().getCandEntidadeDataSet().query();
				query.equals(CandEntidade.FK().candidatos().id().CODELECTIVO(), candidato.getCandidato().getId().getCodeLectivo());
				query.equals(CandEntidade.FK().candidatos().id().CODECANDIDATO(), candidato.getCandidato().getId().getCodeCandidato().toString());
				// The validity window compares the database date truncated to the day, so both the
				// start and end days count as valid.
				query.addFilter(new FilterExtendedSQL("trunc(sysdate) between {dtInicio} and {dtFim}", new String[] { "dtInicio", "dateInicio", "dtFim", "dateFim" }));
				query.graterThan("percEmol", "0");
				query.addJoin(CandEntidade.FK().tableEntidades(), JoinType.NORMAL);

				CandEntidade candEntidade = query.singleValue();

				temEntidadePagadora = (candEntidade != null);
				if (temEntidadePagadora && candEntidade != null) {
					entidadePagadora = candEntidade.getTableEntidades();
				}
			} else if (netpaPreferences.isAluno()) {

				// Student path: scans the chosen items to learn whether the cart holds emoluments
				// ('E') and/or tuition ('P'). The loop stops as soon as both kinds have been seen.
				boolean hasEmolumentos = false;
				boolean hasPropinas = false;

				for (ShoppingCartItem item : getShoppingCart().getItemsEscolhidos().query().asList()) {

					hasEmolumentos = hasEmolumentos || item.getCodeTipoItem().equals('E');
					hasPropinas = hasPropinas || item.getCodeTipoItem().equals('P');

					if (hasEmolumentos && hasPropinas) {
						break;
					}
				}

				// Verificar se existe alguma entidade pagadora
				Histalun histalun = aluno.getHistorico();

				// Without a current history record there is nothing to query, so the student is
				// treated as having no paying entity.
				if (histalun != null) {
					Query<HistEntidades> query = alratro.getCSE().getHistEntidadesDataSet().query();
					query.equals(HistEntidades.FK().histalun().id().CODELECTIVO(), histalun.getId().getCodeLectivo());
					// Appending "" turns the numeric id parts into the strings that query.equals
					// receives.
					query.equals(HistEntidades.FK().histalun().id().CODECURSO(), histalun.getId().getCodeCurso() + "");
					query.equals(HistEntidades.FK().histalun().id().CODEALUNO(), histalun.getId().getCodeAluno() + "");
					query.addFilter(new Filter(FilterType.SQL, "trunc(sysdate) between dt_inicio and dt_fim"));
					query.addJoin(HistEntidades.FK().tableEntidades(), JoinType.NORMAL);
					// The percentage filter follows the cart contents. With both kinds, either
					// percentage may be positive; with only 'P' items, percProp > 0; with only 'E'
					// items, percEmol > 0. With neither kind, no percentage filter is added, so
					// any entity valid today matches.
					if (hasPropinas && hasEmolumentos) {
						query.addFilter(new Filter(FilterType.SQL, "(perc_prop > 0 or perc_emol > 0)"));
					} else {
						if (hasPropinas) {
							query.graterThan("percProp", "0");
						}

						if (hasEmolumentos) {
							query.graterThan("percEmol", "0");
						}
					}

					HistEntidades histEntidade = query.singleValue();

					temEntidadePagadora = (histEntidade != null);

					if (temEntidadePagadora && histEntidade != null) {
						entidadePagadora = histEntidade.getTableEntidades();
					}
				} else {
					temEntidadePagadora = false;
				}

			} else {
				// Any profile that is neither candidate nor student never gets a paying entity.
				temEntidadePagadora = false;
			}
		}

		return temEntidadePagadora;
	}

	/**
	 * Builds the payment method options enabled for the cart's financial entity, hiding PayPal for
	 * students whose type is not configured. Each option's description may carry an extra-fee
	 * suffix. If the rule call fails, its exception is rethrown.
	 */
	public List<Option<String>> getTiposPagamento() throws Exception {

		List<Option<String>> result = new ArrayList<Option<String>>();

		RuleResult<List<TiposPagamentoOnline>> tiposResult = PagamentosOnlineRules.getInstance(alratro).getTiposPagamento(getShoppingCart().getIdFinanceira());
		// PayPal is allowed by default. It is restricted only for students, and only when a list
		// of allowed student types is configured.
		Boolean paypalAvailable = true;
		/*
		 * Caso o utilizador seja aluno, apenas podermos escolher o paypal caso o tipo de aluno se encontre no parametro.
		 */
		if(NetpaUserPreferences.getUserPreferences(context).isAluno() && StringUtils.isNotEmpty(PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getTiposAlunoPaypal())) {
			paypalAvailable = false;
			// Wrapping the list in commas makes contains match whole codes. For example, "1,12"
			// becomes ",1,12,", and student type 2 searches for ",2,", which is not found even
			// though "12" contains a 2.
			String tiposAlunoConfigurados = "," + PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getTiposAlunoPaypal() + ",";
			// A student with no types in the last history record leaves PayPal unavailable.
			if(aluno.getTiposAlunosUltimoHistorico() != null) {
				for(Tipaluno tipoAluno : aluno.getTiposAlunosUltimoHistorico()){
					if(tiposAlunoConfigurados.contains("," + tipoAluno.getId().getCodeTipAlu() + ",")) {
						paypalAvailable = true;
						break;
					}
				}
			}
		}
		// First pass builds a fee text for each visible method; the second pass builds the options
		// from it. The two passes are needed because the fee text is appended only when at least
		// one visible method has a fee.
		if (tiposResult.isSuccess()) {
			Boolean temPeloMenosUmaTaxaAdicionalModosPagamento = false;
			Map<String, String> mapaValoresTaxaAdicionalModoPagamento = new HashMap<String, String>();
			String mensagemPercentagemTaxaAdicional = messages.get("mensagemPercentagemTaxaAdicional");
			String mensagemSemTaxaAdicional = messages.get("mensagemSemTaxaAdicional");
			// The currency symbol goes into the fixed-value template once, while ${valor} is
			// replaced separately for each method.
			String mensagemValorFixoTaxaAdicional = messages.get("mensagemValorFixoTaxaAdicional").replace("${moeda}", CXARules.getInstance(alratro).getDescMoedaSigla());
			
			for (TiposPagamentoOnline tipo : tiposResult.getResult()) {

				// && binds tighter than ||, so every non-PayPal method passes and PayPal passes
				// only when paypalAvailable is true. The same test is repeated in the second loop.
				if(tipo.equals(TiposPagamentoOnline.PAYPAL) && paypalAvailable || !tipo.equals(TiposPagamentoOnline.PAYPAL)) {
					
					if (PagamentosOnlineRules.getInstance(alratro).hasTaxaAdicionalTipoPagamento(tipo, getShoppingCart().getIdFinanceira())) {
						
						temPeloMenosUmaTaxaAdicionalModosPagamento = true;
						
						// Percentage fees and fixed fees use different templates, and the
						// configured value is inserted through toString.
						mapaValoresTaxaAdicionalModoPagamento.put(tipo.name(), (PagamentosOnlineRules.getInstance(alratro).isPercentagemTaxaAdicionalTipoPagamento(tipo, getShoppingCart().getIdFinanceira()) ? mensagemPercentagemTaxaAdicional.replace("${valor}", PagamentosOnlineRules.getInstance(alratro).getValorDefinidoTaxaAdicionalTipoPagamento(tipo, getShoppingCart().getIdFinanceira()).toString()) : mensagemValorFixoTaxaAdicional.replace("${valor}", PagamentosOnlineRules.getInstance(alratro).getValorDefinidoTaxaAdicionalTipoPagamento(tipo, getShoppingCart().getIdFinanceira()).toString())));
					} else {
						mapaValoresTaxaAdicionalModoPagamento.put(tipo.name(), mensagemSemTaxaAdicional);
					}
				}
			}
			for (TiposPagamentoOnline tipo : tiposResult.getResult()) {
				if(tipo.equals(TiposPagamentoOnline.PAYPAL) && paypalAvailable || !tipo.equals(TiposPagamentoOnline.PAYPAL)) {
					Option<String> opt = new Option<String>(tipo.name(), messages.get(tipo.name()));
					String messageDescription = messages.get(tipo.name() + "desc");
					// When some method has a fee, the methods without one get the "no fee" text,
					// so all descriptions say something about fees.
					if ( temPeloMenosUmaTaxaAdicionalModosPagamento ) {
						messageDescription += mapaValoresTaxaAdicionalModoPagamento.get(tipo.name());
					}
					opt.setDescription(messageDescription);
					opt.setImagePath(ShoppingCart.getTipoPagamentoImagePath(tipo, getShoppingCart().getIdFinanceira()));
					result.add(opt);
				}
			}
		} else {
			// Surfaces the failure from the rule layer instead of showing an empty list.
			throw tiposResult.getException();
		}

		return result;
	}

	/**
	 * AJAX answer for "valorAdicional": a two-element list holding the number of chosen items and
	 * the formatted cart total.
	 */
	@OnAJAX ("valorAdicional")
	public List<String> getValorTotal() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, ALRATROException, NumberFormatException, ConfigurationException {

		List<String> result = new ArrayList<String>();

		result.add(String.valueOf(getShoppingCart().getItemsEscolhidos().size()));
		result.add(getShoppingCart().getValorTotalFormatado());

		return result;
	}

	/**
	 * The "S"/"N" codes match what initWizardData writes and what wizardStepSubmit compares
	 * against.
	 */
	public List<Option<String>> getYesNo() {

		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<String>("S", messages.get("SIM")));
		result.add(new Option<String>("N", messages.get("NAO")));

		return result;
	}

	@Init
	public void init() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, DataSetException, ALRATROException, RuleGroupException, NumberFormatException, ConfigurationException {
		// With no paying entity to offer, every RULE-type parameter error is discarded, including
		// those raised by the dependent rules on tipoPagamento.
		if (!getTemEntidadePagadora()) {
			errors.discardErrorsOfType(ParameterErrorType.RULE);
		}
	}

	/**
	 * Restores the form from the cart and publishes the stage results the view reads. Stage
	 * results are added on every call, both on entry and after submit.
	 */
	private void initWizardData() throws HibernateException, NetpaUserPreferencesException, IdentityManagerException, InternalFrameworkException, MissingContextException, ALRATROException, RuleGroupException, DataSetException, NumberFormatException, ConfigurationException {

		if (getShoppingCart().getTipoPagamento() != null) {
			tipoPagamento = getShoppingCart().getTipoPagamento().name();
		}

		if (getShoppingCart().getUtilizarEntidadePagadora() != null) {
			utilizarEntidadePagadora = getShoppingCart().getUtilizarEntidadePagadora() ? "S" : "N";
		} else {
			// An empty string rather than "N" leaves the yes/no choice unselected when the cart
			// has no answer yet.
			utilizarEntidadePagadora = "";
		}

		context.addStageResult("valor", getShoppingCart().getValorTotalFormatado());
		context.addStageResult("temEntidadePagadora", getTemEntidadePagadora());

		String itemsFaturados = "";
		// Lists chosen items whose itemFacturado is S or T as HTML list items. When there are
		// none, the result stays an empty string with no <ul> wrapper.
		List<ShoppingCartItem> itemsFaturadosList = getShoppingCart().getItemsEscolhidos().query().addFilter(new Filter("itemFacturado", FilterType.IN, "S,T")).asList();

		for (ShoppingCartItem itemDetail : itemsFaturadosList) {
			itemsFaturados += "<li> - " + itemDetail.getDescItem() + "</li>";
		}

		if (StringUtils.isNotEmpty(itemsFaturados)) {
			itemsFaturados = "<ul>" + itemsFaturados + "</ul>";
		}

		context.addStageResult("itemsFaturados", itemsFaturados);

		nrTelefoneMBWay = getShoppingCart().getNrTelefoneMBWay();
		prefixoPais = getShoppingCart().getPrefixoPais();
		// A blank prefix from the cart falls back to a fixed default.
		if(StringUtils.isBlank(prefixoPais)) {
			prefixoPais = "0351";
		}
	}

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		initWizardData();
		return super.wizardStepEnter(context, currentStep);
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {

		// Cart updates happen only when validation passed. The trailing initWizardData call still
		// runs in both cases.
		if (!errors.hasErrors()) {

			getShoppingCart().setUtilizarEntidadePagadora("S".equalsIgnoreCase(utilizarEntidadePagadora));

			// The cached paying entity is stored even when utilizarEntidadePagadora is "N", and it
			// is null when none was found.
			getShoppingCart().setEntidadePagamento(getEntidadePagadora());

			if (tipoPagamento != null) {

				/*
				 * Validar valor mínimo de pagamento
				 */
				Double valorMinimo = null;
				Double valorMaximo = null;
				// Picks the configured minimum and maximum for the chosen method. Methods not
				// listed here leave both null, which skips the limit checks. Enum valueOf throws
				// IllegalArgumentException for a name that is not a constant.
				if (TiposPagamentoOnline.MBWAY.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoMBWAY();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoMBWAY();
				} else if (TiposPagamentoOnline.PAYPAL.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoPayPal();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoPayPal();
				} else if (TiposPagamentoOnline.REDUNICRE.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoREDUNICRE();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoREDUNICRE();
				} else if (TiposPagamentoOnline.REFERENCIAS_MB.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoReferenciasMultiBanco();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoReferenciasMultiBanco();
				} else if (TiposPagamentoOnline.SIBSOPP.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoSIBSOPP();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoSIBSOPP();
				} else if (TiposPagamentoOnline.TPA_VIRTUAL.equals(TiposPagamentoOnline.valueOf(tipoPagamento))) {
					valorMinimo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMinimoPagamentoTPAVirtual();
					valorMaximo = PagamentosOnlineConfiguration.getInstance(getShoppingCart().getIdFinanceira()).getValorMaximoPagamentoTPAVirtual();
				}

				Boolean erroValorMinimo = false;
				// The BigDecimal total is compared with the configured Double. For example, a
				// total of 4.50 against a minimum of 5.0 gives compareTo < 0, which flags the
				// minimum error.
				if (valorMinimo != null && getShoppingCart().getValorTotal().compareTo(new BigDecimal(valorMinimo)) < 0) {
					erroValorMinimo = true;
				} else {
					getShoppingCart().setTipoPagamento(TiposPagamentoOnline.valueOf(tipoPagamento));
				}
				Boolean erroValorMaximo = false;
				if (valorMaximo != null && getShoppingCart().getValorTotal().compareTo(new BigDecimal(valorMaximo)) > 0) {
					erroValorMaximo = true;
				} else {
					getShoppingCart().setTipoPagamento(TiposPagamentoOnline.valueOf(tipoPagamento));
				}

				// The validator error on tipoPagamento substitutes the configured limit and the
				// currency symbol into the message template.
				if (erroValorMinimo && valorMinimo != null) {
					errors.addParameterError("tipoPagamento", new ParameterError(messages.get("minimoTipoPagamento").replace("${valorMinimo}", valorMinimo.toString()).replace("${moeda}", CXARules.getInstance(alratro).getDescMoedaSigla()), ParameterErrorType.VALIDATOR));
				}

				if (erroValorMaximo && valorMaximo != null) {
					errors.addParameterError("tipoPagamento", new ParameterError(messages.get("maximoTipoPagamento").replace("${moeda}", CXARules.getInstance(alratro).getDescMoedaSigla()).replace("${valorMaximo}", valorMaximo.toString()), ParameterErrorType.VALIDATOR));
				}

			}

			// The phone number and prefix are copied to the cart whatever method was chosen.
			getShoppingCart().setNrTelefoneMBWay(nrTelefoneMBWay);
			getShoppingCart().setPrefixoPais(prefixoPais);

			
			// Applies only to MB references, and only when configuration forbids generating a
			// reference for items that already have one. The account number is taken from the
			// current user's profile: student, candidate, or staff/teacher.
			if (TiposPagamentoOnline.REFERENCIAS_MB.equals(TiposPagamentoOnline.valueOf(tipoPagamento)) && !CXAConfiguration.getInstance().getPermiteGerarRefMBParaItensQueJaTenham()) {
				
				Long conta = null;
				
				if (NetpaUserPreferences.getUserPreferences(context).isAluno()) {
					conta = aluno.getContasCorrente().getNumberConta();
				} else if (NetpaUserPreferences.getUserPreferences(context).isCandidato()) {
					conta = candidato.getContasCorrente().getNumberConta();
				} else if (NetpaUserPreferences.getUserPreferences(context).isFuncionario() || NetpaUserPreferences.getUserPreferences(context).isDocente()) {
					conta = funcionario.getContasCorrente().getNumberConta();
				}
				
				DetalheItemContaCalc refMBCalc = new DetalheItemContaCalc(
						messages,
						true,
						PlanoPagamentosRules.getInstance(alratro).getPlanoPagamentosInformationObject(conta, context.getSession()));
				
				boolean hasRefMBInSelection = false;
				
				for (ShoppingCartItem itemCC : getShoppingCart().getItemsEscolhidos().query().asList()) {
					
					String value = refMBCalc.getValue(itemCC, null);
					
					// An item counts as already having a reference when the calculated value is
					// neither blank nor DetalheItemContaCalc.EMPTY_VALUE. The first such item ends
					// the scan.
					if (!StringUtils.isBlank(value) && !DetalheItemContaCalc.EMPTY_VALUE.equals(value)) {
						
						hasRefMBInSelection = true;
						break;
					}
				}
				
				if (hasRefMBInSelection) {
					
					// A warning only: no parameter error is added, so this branch does not stop
					// the submission.
					context.addResultMessage(
							"warn",
							messages.get("itensComRefMBWarn"),
							messages.get("itensComRefMBWarnDesc"), true, true);
				}
			}
		}

		// Runs again so the form fields and stage results reflect the values just written to the
		// cart, including when errors were found.
		initWizardData();

		return super.wizardStepSubmit(context, currentStep);
	}
}
