/*
 * Builds a student's financial summary page and its grid data. execute first builds the map of
 * academic years with fees, then publishes temPropinas and picks the map's first key as the
 * default year. If the student has a current account, it also loads plan information, amounts owed
 * and due, fines, the account balance and the declarations of the latest civil year in state "P".
 * Every figure is published as a stage result, and amounts are formatted to two decimals.
 * getAnosLetivos offers the same year map as options, and the AJAX handler getPropinasAnoLetivo
 * returns the account's movements for filterCodeLetivo. The two rule objects are created lazily
 * and cached in fields.
 */
package pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.cxa.dao.CXAFactoryHome;

import org.apache.commons.lang.math.NumberUtils;
import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.alratro.model.rules.cse.config.CSEConfiguration;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentos;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosRules;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Situacao Financeira", service = "SituacaoFinanceiraService")
@View(target="cxanet/situacaofinanceira/situacaofinanceira.jsp")
public class SituacaoFinanceira  {

	/**
	 * Set by execute from the plan rules. Its null-ness is passed to getValorPropinasVencer, so it
	 * must be loaded before that call.
	 */
	public PlanoPagamentos planoPagamentos = null;

	protected String anoLetivoSelecionado;

	/**
	 * Replaced on each execute by the map from buildAnosLetivosMapWithPropinas. Its first key
	 * becomes the default year, so the order of the returned map decides that default.
	 */
	protected Map<String, String> anosLetivosCompropinasMap = new LinkedHashMap<String, String>();

	
	/**
	 * Required form value; execute overwrites it with the first year whenever the year map is
	 * non-empty, and getPropinasAnoLetivo filters the movements by it.
	 */
	@Parameter(constraints="required", linkToForm="filterForm")
	protected String filterCodeLetivo;

	@InjectMessages
	protected Map<String, String> messages;

	@InjectAluno
	AlunoUser aluno;

	@Context
	IDIFContext context;

	/**
	 * Cached by getPlanoPagamentosRulesRules; null until first use.
	 */
	PlanoPagamentosRules planoPagamentoRules;

	@InjectALRATRO
	ISIGESInstance alratro;

	/**
	 * Cached by getCXARule; null until first use.
	 */
	private CXARules cxaRules;

	/**
	 * With no current account the method returns an empty map without calling the rules. In that
	 * case execute publishes temPropinas "false" and leaves the default year unset.
	 */
	private Map<String, String> buildAnosLetivosMapWithPropinas() throws DataSetException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,
	ALRATROException, TooManyContextParamsException, MissingContextException, HibernateException, RuleGroupException {
		
		if (aluno.getContasCorrente() == null) {
			return new HashMap<String, String>();
		}
		
		return getCXARule().buildAnosLetivosMapWithPropinasAluno(aluno.getContasCorrente().getNumberConta());
	}

	@Execute
	public void execute() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, SQLException,
	ALRATROException, MissingContextException, RuleGroupException, DataSetException, TooManyContextParamsException,
	NumberFormatException, ConfigurationException {

		// Each call queries the rules again; getAnosLetivos builds the same map separately.
		anosLetivosCompropinasMap = buildAnosLetivosMapWithPropinas();

		if (!anosLetivosCompropinasMap.isEmpty()) {
			context.addStageResult("temPropinas", "true");
		} else {
			context.addStageResult("temPropinas", "false");
		}

		if (!anosLetivosCompropinasMap.isEmpty()) {
			// Both fields get the same first key, so the page's selected year and the AJAX filter
			// start out equal.
			this.anoLetivoSelecionado = anosLetivosCompropinasMap.keySet().iterator().next();
			this.filterCodeLetivo = anosLetivosCompropinasMap.keySet().iterator().next();
		}

		// Fetched whether or not the student has an account, so cSiglaMoedaRef is always
		// published.
		String cSiglaMoedaRef = CXAFactoryHome.getFactory().getSiglaMoedaRef();
		// These defaults are what gets published when there is no account: zero amounts, negativo
		// false, an empty declaration list and a null anoCivil.
		Double saldo = 0.000;
		Double totalEmCaixa= 0.000;
		Double totalEmDivida = 0.000;
		Boolean negativo = false;
		Double valorPropinasDivida = (double) 0;
		Long atrasoPropinasDivida = (long) 0;
		Double valorPropinasVencer = (double) 0;
		Long atrasoPropinasVencer = (long) 0;

		Double valorEmolumentosDivida = (double) 0;
		Long atrasoEmolumentosDivida = (long) 0;

		Double totalMultasDivida = (double) 0;
		Double totalMultaPrevisional = (double) 0;

		Long anoCivil = null;
		List<DeclaracoesIrs> listaDeclaracoes = new ArrayList<DeclaracoesIrs>();
		if (aluno.getContasCorrente() != null) {
			planoPagamentos = this.getPlanoPagamentosRulesRules().getPlanoPagamentosInformationObject(aluno.getContasCorrente().getNumberConta(), context.getSession());

			// calcular campos

			Long numberConta = aluno.getContasCorrente().getNumberConta();

			Object[] totalPropinasDivida = CXAFactoryHome.getFactory().getValorPropinasDivida(numberConta);
			// The warning lead time stays 0 unless the configured value is all digits: "15" gives
			// 15, while a blank value or "15d" leaves 0.
			Integer avisoPropinasAVencerDiasAntecedencia  = 0;
			if (NumberUtils.isDigits(CXAConfiguration.getInstance().getAvisoPropinasAVencerDiasAntecedencia())) {
				avisoPropinasAVencerDiasAntecedencia = Integer.valueOf(CXAConfiguration.getInstance().getAvisoPropinasAVencerDiasAntecedencia());
			}
			// The last argument is true exactly when plan information was found above.
			Object[] totalPropinasVencer = CXAFactoryHome.getFactory().getValorPropinasVencer(numberConta,avisoPropinasAVencerDiasAntecedencia,planoPagamentos!=null);

			Object[] totalEmolumentosDivida = CXAFactoryHome.getFactory().getValorEmolumentosDivida(numberConta);
			String totalMultasDividaStr = CXAFactoryHome.getFactory().getValorMultasDivida(numberConta);
			// A blank result keeps 0; a non-numeric string throws NumberFormatException, which
			// execute declares.
			if (StringUtils.isNotBlank(totalMultasDividaStr)) totalMultasDivida = new Double(totalMultasDividaStr);

			String totalMultaPrevisionalStr = CXAFactoryHome.getFactory().getValorPrevisaoMultas(numberConta);
			if (StringUtils.isNotBlank(totalMultaPrevisionalStr)) totalMultaPrevisional = new Double(totalMultaPrevisionalStr);

			// Only indexes 0, 2 and 3 of the balance row are read, as balance, cash total and debt
			// total. negativo is true when the balance is below zero.
			Object[] saldoObj = CXAFactoryHome.getFactory().getSaldoConta(numberConta);
			if (saldoObj != null ) {
				saldo = (Double) saldoObj[0];
				totalEmCaixa = (Double) saldoObj[2];
				totalEmDivida  = (Double) saldoObj[3];
				negativo = saldo<0;
			}

			// Values are converted via toString, so any numeric type the factory returns is
			// accepted; a null element keeps its default of 0.
			if (totalPropinasDivida[0]!=null) valorPropinasDivida = new Double(totalPropinasDivida[0].toString());
			if (totalPropinasDivida[1]!=null) atrasoPropinasDivida = new Long(totalPropinasDivida[1].toString());

			// Unlike the other two arrays, the amount for fees coming due is read from index 2,
			// while the delay still comes from index 1.
			if (totalPropinasVencer[2]!=null) valorPropinasVencer = new Double(totalPropinasVencer[2].toString());
			if (totalPropinasVencer[1]!=null) atrasoPropinasVencer = new Long(totalPropinasVencer[1].toString());

			if (totalEmolumentosDivida[0]!=null) valorEmolumentosDivida = new Double(totalEmolumentosDivida[0].toString());
			if (totalEmolumentosDivida[1]!=null) atrasoEmolumentosDivida = new Long(totalEmolumentosDivida[1].toString());

			//Verificar se possui declarações
			Query<DeclaracoesIrs> query = alratro.getCXA().getDeclaracoesIrsDataSet().query();

			// The filters select the logged-in student's declarations by course code and student
			// code, keep only state "P", and sort by civil year with the newest first.
			query.equals(DeclaracoesIrs.FK().contascorrentes().alunos().id().CODECURSO(),aluno.getAluno().getId().getCodeCurso().toString());
			query.equals(DeclaracoesIrs.FK().contascorrentes().alunos().id().CODEALUNO(),aluno.getAluno().getId().getCodeAluno().toString());
			query.equals("estado", "P");
			query.sortBy("anoCivil",SortMode.DESCENDING);

			// Because rows arrive newest-first, the first row fixes anoCivil and the loop stops at
			// the first different year. For example, rows for years Y, Y and Y-1 keep only the
			// first two.
			for (DeclaracoesIrs declaracoesIrs : query.asList()) {

				if (anoCivil == null) anoCivil = declaracoesIrs.getAnoCivil();
				if (!anoCivil.equals(declaracoesIrs.getAnoCivil()))	break;

				listaDeclaracoes.add(declaracoesIrs);
			}
		}

		// "%1$,.2f" adds grouping separators and two decimals in the default locale; in an English
		// locale, 1234.5 becomes "1,234.50".
		context.addStageResult("valorPropinasDivida", String.format("%1$,.2f", valorPropinasDivida));
		// Delay counts are published as raw Long values, not formatted strings.
		context.addStageResult("atrasoPropinasDivida", atrasoPropinasDivida);

		context.addStageResult("valorPropinasVencer", String.format("%1$,.2f", valorPropinasVencer));
		context.addStageResult("atrasoPropinasVencer", atrasoPropinasVencer);

		context.addStageResult("valorEmolumentosDivida", String.format("%1$,.2f", valorEmolumentosDivida));
		context.addStageResult("atrasoEmolumentosDivida", atrasoEmolumentosDivida);

		context.addStageResult("totalMultasDivida", String.format("%1$,.2f", totalMultasDivida));
		context.addStageResult("totalMultaPrevisional", String.format("%1$,.2f", totalMultaPrevisional));

		context.addStageResult("saldo", String.format("%1$,.2f", saldo));
		context.addStageResult("totalEmCaixa", String.format("%1$,.2f", totalEmCaixa));
		context.addStageResult("totalEmDivida", String.format("%1$,.2f", totalEmDivida));
		context.addStageResult("negativo", negativo);
		context.addStageResult("cSiglaMoedaRef", cSiglaMoedaRef);

		context.addStageResult("listaDeclaracoes", listaDeclaracoes);

		context.addStageResult("instituicaoPublica", CSEConfiguration.getInstance().getInstituicaoPublica());
		// Stays null when no declaration matched or there is no account.
		context.addStageResult("anoCivil", anoCivil);
	}

	@SuppressWarnings("unchecked")
	public List<Option<String>> getAnosLetivos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException,
	ALRATROException, TooManyContextParamsException, MissingContextException, RuleGroupException {
		// The map is wrapped in a successful RuleResult and unwrapped again at once, then turned
		// into options in the map's iteration order.
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, buildAnosLetivosMapWithPropinas()).getResult());
	}

	public CXARules getCXARule() throws RuleGroupException, TooManyContextParamsException, MissingContextException {
		// Built once from the injected instance and reused on later calls within this object.
		if (cxaRules == null) {
			cxaRules = CXARules.getInstance(alratro);
		}
		return cxaRules;
	}

	public PlanoPagamentosRules getPlanoPagamentosRulesRules() throws RuleGroupException, TooManyContextParamsException, MissingContextException {
		if (planoPagamentoRules == null) {

			try {
				// This uses a ALRATRO instance obtained from the IoC registry rather than the
				// injected one. A failure is logged and thrown on as a RuleGroupException.
				ISIGESInstance alratro = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(null);

				planoPagamentoRules = PlanoPagamentosRules.getInstance(alratro);

			} catch (Exception e) {

				DIFLogger.getLogger().info(e);
				// Any failure, including one from PlanoPagamentosRules.getInstance, leaves the
				// field null, so the next call tries again.
				throw new RuleGroupException(e);
			}
		}

		return planoPagamentoRules;
	}

	@OnAJAX("propinasAnoLetivo")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getPropinasAnoLetivo() throws  TooManyContextParamsException, MissingContextException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, RuleGroupException, ALRATROException, ConfigurationException, DataSetException {

		aluno.getAluno().getCursos().getTablePrecos();

		// Requires a current account: the account number is read without the null check that
		// execute performs.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(this.getCXARule().getSQLDataSetMovimentosCXA(filterCodeLetivo, aluno.getContasCorrente().getNumberConta()).getResult());

		// The response carries these field names; the last two are filled by the calculated fields
		// added below.
		String[] fields = new String[] {
				"Descricao",
				"REFMB",
				"ItemConta",
				"DataVencimento",
				"DataVencimentoFormato3",
				"ValorMontante",
				"DescValorMontante",
				"PctAcrescimo",
				"PctDesconto",
				"PctIva",
				"Prestacao",
				"Anulado",
				"Quantidade",
				"Observacoes",
				"Facturado",
				"DescTipo",

				"Divida",
				"TotalValor",
				"Total",
				"DescTotal",
				"Pago",
				"DataUltimoRecebimento",
				"Multa",
				"AnoLectivo",
				"Tipo",
				"Produto",
				"NumItem",
				"TotalPago",
				"DescTotalPago",

				"TotalDivida",
				"DsPropina",
				"DescTotalDivida",
				"DatePagamentoCalc",
				"DataVencimentoCalc"
		};

		response.setFields(fields);

		// Show "-" when the date is missing
		response.addCalculatedField("DatePagamentoCalc", new NVL("Dataultimorecebimento", "-", "-"));
		response.addCalculatedField("DataVencimentoCalc", new NVL("datavencimento", "-", "-"));

		// With no other sort requested, rows are ordered by due date, oldest first.
		response.addDefaultSort(new Sort(SortMode.ASCENDING,"DataVencimento"));

		return response;
	}
}
