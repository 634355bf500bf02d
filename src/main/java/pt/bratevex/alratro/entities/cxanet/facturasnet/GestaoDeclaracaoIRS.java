/*
 * Backs an administrative page for IRS declarations. Session-scoped filter fields feed
 * applyFilters, which builds the declaration query behind the grid handler and behind the bulk
 * publish and reopen handlers; generation instead reads its own geracao* fields. execute defaults
 * the filter year to the previous calendar year and, once per session, warns when no declarations
 * exist for it yet. Generation, publishing and reopening each run as a background process kept in
 * the session under its own key, so repeated AJAX calls poll the same process until its result
 * reports it has ended. sendMail queues an HTML mail linking to the declaration document when
 * configuration enables it, and is triggered when a created declaration is updated through the
 * grid.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.persistentactions.pool.mail.MailPersistentPool;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.http.HttpUtils;
import pt.bratevex.dif.utils.mail.MailAction;
import pt.bratevex.dif.utils.mail.MailType;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.CXANetApplication;
import pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess.GeracaoDeclaracoesProcess;
import pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess.PublicarDeclaracoesProcess;
import pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess.ReabrirDeclaracoesProcess;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.AccaoDeclaracaoIRSCalcField;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DocumentoDigitalCalcField;
import pt.bratevex.alratro.entities.model.ALRATRODatasets;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.alratro.model.data.cxa.ViewDadosDeclaracoesIrs;
import pt.bratevex.alratro.model.rules.cxa.config.DeclaracaoIRSConfiguration;
import pt.bratevex.alratro.modules.boxnet.mail.AlratroMailActionLoggerUtil;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(
		name = "Gestão Declaração IRS", service = "FacturasService"
)
@View(
		target = "cxanet/facturacao/GestaoDeclaracaoIRS.jsp"
)
@AccessControl(
		groups = "funcionariosAdministrativos"
)
public class GestaoDeclaracaoIRS {
	
	/**
	 * Session attribute keys for the three background processes. Because each handler creates a
	 * process only when its key is empty, a session holds at most one process of each kind, and
	 * later polls find it here.
	 */
	private static String GERACAO_DECLARACOES_THREAD_ID = "GERACAO_DECLARACOES_THREAD_ID";
	private static String PUBLICAR_DECLARACOES_THREAD_ID = "PUBLICAR_DECLARACOES_THREAD_ID";
	private static String REABRIR_DECLARACOES_THREAD_ID = "REABRIR_DECLARACOES_THREAD_ID";
	
	/**
	 * applyFilters calls toString on this value unconditionally, so it must be non-null before the
	 * grid or bulk handlers run; execute sets it when it is missing.
	 */
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public Long filterAnoCivil;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String filterCdAluno;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String filterCdCurso;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String filterEstado;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public Long filterNrContaCorrente;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String filterNrContribuinte;
	/**
	 * The value "A" joins students and enables the course and student filters; "E", "C" and "F"
	 * join entities, candidates and staff accounts; any other value, such as "T", adds no join.
	 * The dependent rule links filterCdAluno and filterCdCurso to the value "A", which matches
	 * applyFilters reading them only in that case.
	 */
	@Parameter(
			scope = ParameterScope.SESSION
	)
	@Rule(
			ruleId = "dependent",
			parameters = "filterCdAluno,filterCdCurso",
			value = "A"
	)
	public String filterTipoConta;
	/**
	 * The year for generation; geracaoDeclaracoesIRS calls toString on it when it builds a new
	 * query, so it must be set before the first generation call.
	 */
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public Long geracaoAnoCivil;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String geracaoCdAluno;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String geracaoCdCurso;
	/**
	 * Defaults to "T"; getTiposGeracao offers "T" (all) and "S" (select). The dependent rule links
	 * the account number, taxpayer number and account type fields to the value "S".
	 */
	@Parameter(
			scope = ParameterScope.SESSION,
			defaultValue = "T"
	)
	@Rule(
			ruleId = "dependent",
			parameters = "geracaoNrContaCorrente,geracaoNrContribuinte,geracaoTipoConta",
			value = "S"
	)
	public String geracaoFiltros;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public Boolean geracaoNaoConsiderarAlunosSuspensos;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public Long geracaoNrContaCorrente;
	@Parameter(
			scope = ParameterScope.SESSION
	)
	public String geracaoNrContribuinte;
	/**
	 * Uses the same codes as filterTipoConta. Only the student case "A" reads the
	 * suspended-students flag and the course and student fields, which is why the rule links them
	 * to "A".
	 */
	@Parameter(
			scope = ParameterScope.SESSION
	)
	@Rule(
			ruleId = "dependent",
			parameters = "geracaoNaoConsiderarAlunosSuspensos,geracaoCdAluno,geracaoCdCurso",
			value = "A"
	)
	public String geracaoTipoConta;
	@Context
	protected IDIFContext context;
	@InjectALRATRO
	protected ISIGESInstance alratro;

	@InjectMessages
	Map<String, String> messages;

	/**
	 * Does nothing unless configuration enables mail with the declaration. Otherwise it builds a
	 * mail addressed to the declaration's email for its current account, replaces {anoCivil} in
	 * the configured subject and body with the declaration year, and replaces {documentUrl} with a
	 * download link. The mail is handed to the persistent mail pool rather than sent inline.
	 */
	public static void sendMail(DeclaracoesIrs declaracoesIrs) throws InternalFrameworkException, UnsupportedEncodingException, CryptoException, ConfigurationException {
		if (DeclaracaoIRSConfiguration.getInstance().getEnviarMailComDeclaracao()) {
			MailAction mailAction = AlratroMailActionLoggerUtil.buildNetpaMailAction(declaracoesIrs.getContascorrentes(), CXANetApplication.class.getSimpleName(), GestaoDeclaracaoIRS.class.getSimpleName(), null, null, null, null);
			mailAction.setSubject(DeclaracaoIRSConfiguration.getInstance().getMailSubject().replace("{anoCivil}", declaracoesIrs.getAnoCivil().toString()));
			String body = DeclaracaoIRSConfiguration.getInstance().getMailBody();
			// The document id is encrypted and then URL-encoded as UTF-8, so characters such as
			// "+", "/" or "=" in the encrypted text survive as the docHash query parameter.
			body = body.replace("{documentUrl}", HttpUtils.getBaseURL() + 
					"doc?stage=AlratroDatasets&_event=document&docHash=" + 
					URLEncoder.encode(ALRATRODatasets.getEncrypter().encrypt(declaracoesIrs.getIdDocumento().toString()), "UTF-8"));
			body = body.replace("{anoCivil}", declaracoesIrs.getAnoCivil().toString());
			mailAction.setAddressTo(declaracoesIrs.getEmail());
			mailAction.setType(MailType.HTML);
			mailAction.setBody(body);
			mailAction = (MailAction) MailPersistentPool.getPool().addActionWaitIfEmpty(mailAction);
		}
	}

	/**
	 * Adds conditions to the given query and returns it. The year filter is always added. In the
	 * student case, a digits-only course or student value is matched exactly against the code, and
	 * any other text is matched with LIKE against the name. For example, filterCdCurso "12" gives
	 * CODECURSO = 12, while "Gest" gives NAMECURSO LIKE %Gest%.
	 */
	private Query<DeclaracoesIrs> applyFilters(Query<DeclaracoesIrs> query) throws DataSetException {
		query.addFilter(new Filter("anoCivil", FilterType.EQUALS, filterAnoCivil.toString()));

		if ("A".equals(filterTipoConta)) {
			query.addJoin(DeclaracoesIrs.FK().contascorrentes().alunos(), JoinType.NORMAL);

			if (StringUtils.isNotBlank(filterCdCurso)) {
				// isDigits is false for signs, decimal points and spaces, so a value like "-5" or
				// "1.2" falls through to the name LIKE search.
				if (NumberUtils.isDigits(filterCdCurso)) {
					query.addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().alunos().id().CODECURSO(), FilterType.EQUALS, filterCdCurso));
				} else {
					query.addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().alunos().cursos().NAMECURSO(), FilterType.LIKE, "%" + filterCdCurso + "%"));
				}
			}
			if (StringUtils.isNotBlank(filterCdAluno)) {
				if (NumberUtils.isDigits(filterCdAluno)) {
					query.addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().alunos() + "." + "id" + "." + "codeAluno", FilterType.EQUALS, filterCdAluno));
				} else {
					query.addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().alunos().individuo().NOME(), FilterType.LIKE, "%" + filterCdAluno + "%"));
				}
			}
		} else if ("E".equals(filterTipoConta)) {
			query.addJoin(DeclaracoesIrs.FK().contascorrentes().tableEntidades(), JoinType.NORMAL);
		} else if ("C".equals(filterTipoConta)) {
			query.addJoin(DeclaracoesIrs.FK().contascorrentes().candidatos(), JoinType.NORMAL);
		} else if ("F".equals(filterTipoConta)) {
			query.addJoin(DeclaracoesIrs.FK().contascorrentes().funcionarios(), JoinType.NORMAL);
		}
		if (filterNrContaCorrente != null) {
			query.addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().NUMBERCONTA(), FilterType.EQUALS, filterNrContaCorrente.toString()));
		}
		if (StringUtils.isNotBlank(filterNrContribuinte)) {
			query.addFilter(new Filter("numberContribuinteDocumento", FilterType.EQUALS, filterNrContribuinte));
		}
		// "T" stands for all states (see getEstados), so neither it nor a blank value restricts by
		// state.
		if ((StringUtils.isNotBlank(filterEstado)) && (!"T".equalsIgnoreCase(filterEstado))) {
			query.addFilter(new Filter("estado", FilterType.EQUALS, filterEstado));
		}
		return query;
	}
	
	@Execute
	public void execute() throws NumberFormatException, ALRATROException {

		// With no year chosen, the filter year becomes the current calendar year minus one.
		if (this.filterAnoCivil == null) {
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			this.filterAnoCivil = Integer.valueOf(calendar.get(java.util.Calendar.YEAR)).longValue();
			this.filterAnoCivil -= 1L;
		}
		// The session flag is set only when the warning is shown, so it appears at most once per
		// session. Until then, the count query runs on every execute call.
		Boolean show = (Boolean) this.context.getSession().getAttribute("criarDeclaracoesWarnShow");
		if ((show == null) || (!show)) {
			try {
				Long totalDeclaracoes = this.alratro.getCXA().getDeclaracoesIrsDataSet().query().
						addFilter(new Filter("anoCivil", FilterType.EQUALS, this.filterAnoCivil.toString())).count();

				if (totalDeclaracoes.longValue() == 0) {
					// The ${anoCivil} placeholders in the message texts get the filter year, and
					// the text ends with a link that calls the page's openDialogGeracao script.
					context.addResultMessage("warning", this.messages.get("criarDeclaracoesWarnTitle").replace("${anoCivil}", 
							this.filterAnoCivil.toString()), 
							this.messages.get("criarDeclaracoesWarnText1").replace("${anoCivil}", this.filterAnoCivil.toString()) + 
							TagLibUtils.getLink("javascript:openDialogGeracao();", "gerarDeclaracoesInit", 
									this.messages.get("criarDeclaracoesWarnText2"), 
									this.messages.get("criarDeclaracoesWarnText2"), null, null), true);
					this.context.getSession().addAttribute("criarDeclaracoesWarnShow", Boolean.valueOf(true));
				}
			} catch (DataSetException e) {
				// If the count fails, no warning is shown and the page still renders.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first call builds the generation query from the geracao* fields and starts the process.
	 * Later calls return the running process's result until it has ended.
	 */
	@OnAJAX("geracaodeclaracoes")
	public ServerProcessResult geracaoDeclaracoesIRS() throws DataSetException{
		GeracaoDeclaracoesProcess thread = (GeracaoDeclaracoesProcess)context.getSession().getAttribute(GERACAO_DECLARACOES_THREAD_ID);

		if (thread == null) {

			Query<ViewDadosDeclaracoesIrs> query = this.alratro.getCXA().getViewDadosDeclaracoesIrsDataSet().query();
			// Every selected field belongs to the account or the recipient, although the path runs
			// through the account items. Distinct therefore keeps one row per account/recipient
			// combination even when several items lead to the same account.
			query.setDistinct(true);
			query.addField(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().NUMBERCONTA());
			query.addField("anoCivil");
			query.addField("numberContribuinte");
			query.addField("nomeFactura");
			query.addField("numberContribuinteFactura");
			query.addField("email");

			query.addFilter(new Filter("anoCivil", FilterType.EQUALS, this.geracaoAnoCivil.toString()));

			if ("A".equals(this.geracaoTipoConta)) {
				query.addJoin(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos(), JoinType.NORMAL);

				if (StringUtils.isNotBlank(this.geracaoCdCurso)) {
					if (NumberUtils.isDigits(this.geracaoCdCurso)) {
						query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos().id().CODECURSO(), FilterType.EQUALS, this.geracaoCdCurso));
					} else {
						query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos().cursos().NAMECURSO(), FilterType.LIKE, "%" + this.geracaoCdCurso + "%"));
					}
				}
				if (StringUtils.isNotBlank(this.geracaoCdAluno)) {
					if (NumberUtils.isDigits(this.geracaoCdAluno)) {
						query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos().id().CODEALUNO(), FilterType.EQUALS, this.geracaoCdAluno));
					} else {
						query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos().individuo().NOME(), FilterType.LIKE, "%" + this.geracaoCdAluno + "%"));
					}
				}
				// Only an explicit true excludes suspended students.
				if (Boolean.TRUE.equals(this.geracaoNaoConsiderarAlunosSuspensos)) {
					query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().alunos().SUSPENSO(), FilterType.EQUALS, "N"));
				}

			} else if ("E".equals(this.geracaoTipoConta)) {
				query.addJoin(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().tableEntidades(), JoinType.NORMAL);
			} else if ("C".equals(this.geracaoTipoConta)) {
				query.addJoin(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().candidatos(), JoinType.NORMAL);
			} else if ("F".equals(this.geracaoTipoConta)) {
				query.addJoin(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().funcionarios(), JoinType.NORMAL);
			}
			if (this.geracaoNrContaCorrente != null) {
				query.addFilter(new Filter(ViewDadosDeclaracoesIrs.FK().itemscc().contascorrentes().NUMBERCONTA(), FilterType.EQUALS, this.geracaoNrContaCorrente.toString()));
			}
			if (StringUtils.isNotBlank(this.geracaoNrContribuinte)) {
				query.addFilter(new Filter("numberContribuinte", FilterType.EQUALS, this.geracaoNrContribuinte));
			}
			// The process is stored in the session before it starts, so a poll that arrives while
			// it runs finds it instead of starting a second one.
			thread = new GeracaoDeclaracoesProcess(query, this.context, this.messages, this.alratro);	
			context.getSession().addAttribute(GERACAO_DECLARACOES_THREAD_ID, thread);
			thread.start();
		} 

		// Once the process has ended, the key is cleared and the final result is still returned on
		// this call. The next call then starts a new generation with the current parameters.
		if (thread.getResult().isHasEnded()) {
			this.context.getSession().addAttribute(GERACAO_DECLARACOES_THREAD_ID, null);
		}

		return thread.getResult();
	}

	/**
	 * Reads the distinct years of receipt dates with Oracle-dialect SQL, newest first, and returns
	 * each year as both value and label. The column is read under its lower-case alias ano_civil.
	 */
	public List<Option<String>> getAnos() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();

		java.util.Calendar calendar = java.util.Calendar.getInstance();
		Long currentYear = Integer.valueOf(calendar.get(java.util.Calendar.YEAR)).longValue();
		currentYear -= 1L;
		StringBuffer queryStr = new StringBuffer();
		queryStr.append("SELECT DISTINCT TO_CHAR(DT_RECEBIMENTO, 'YYYY') ANO_CIVIL\n");
		queryStr.append("FROM CXA.T_RECEBIMENTOS\n");
		queryStr.append("ORDER BY TO_CHAR(DT_RECEBIMENTO, 'YYYY') DESC\n");

		SQLDataSet dataSet = new SQLDataSet(this.alratro.getSession(), queryStr.toString(), SQLDialect.ORACLE);
		for (GenericBeanAttributes bean : dataSet.query().asList()) {
			result.add(new Option(bean.getAttributeAsString("ano_civil"), bean.getAttributeAsString("ano_civil")));
		}
		return result;
	}

	/**
	 * The codes "P" (publish) and "C" (reopen) match the states used by the publish and reopen
	 * handlers.
	 */
	public List<Option<String>> getBulkActions() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option("P", this.messages.get("publicar")));
		result.add(new Option("C", this.messages.get("reabrir")));
		return result;
	}

	/**
	 * Builds a grid response over declarations joined to their accounts, with a fixed field list
	 * and three calculated fields, filtered by applyFilters. handleRestActions then adds the mail
	 * side effect for PUT requests.
	 */
	@OnAJAX("declaracaoesirs")
	public IJSONResponse getDeclaracaoesIRS(IDIFContext context) throws DataSetException, ConfigurationException {
		JSONResponseDataSetGrid<DeclaracoesIrs> response = new JSONResponseDataSetGrid<DeclaracoesIrs>(this.alratro.getCXA().getDeclaracoesIrsDataSet());
		response.setHandleRESTActions(false, false, true, true, new String[] {"id,estado"});

		response.addJoin(DeclaracoesIrs.FK().contascorrentes(), JoinType.NORMAL);

		String[] fields = {"anoCivil", "dateCriacao", "email", "estado", "id", "idDocumento", "nameSujeitoPassivo", "numberContribuinteConta", "numberContribuinteDocumento", DeclaracoesIrs.FK().contascorrentes().NUMBERCONTA()};
		response.setFields(fields);

		response.addCalculatedField("AccaoDeclaracaoIRSCalcField", new AccaoDeclaracaoIRSCalcField(this.messages));
		response.addCalculatedField("DocumentoDigitalCalcField", new DocumentoDigitalCalcField(this.context.getSession()));
		// Decode takes comma-separated code/label pairs, so estado "C" shows the created label and
		// "P" shows the published label.
		response.addCalculatedField("estadoCalcField", new Decode("estado", "C," + this.messages.get("criada") + 
				",P," + 
				this.messages.get("publicada")));

		Query<DeclaracoesIrs> query = this.alratro.getCXA().getDeclaracoesIrsDataSet().query();

		query = applyFilters(query);

		response.setQuery(query);

		handleRestActions(response);
		return response;
	}

	public List<Option<String>> getEstados() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option("T", this.messages.get("todos")));
		result.add(new Option("C", this.messages.get("criada")));
		result.add(new Option("P", this.messages.get("publicada")));
		return result;
	}

	/**
	 * These codes match the applyFilters branches; "T" adds no account join.
	 */
	public List<Option<String>> getTiposConta() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option("T", this.messages.get("todos")));
		result.add(new Option("A", this.messages.get("tipoContaA")));
		result.add(new Option("C", this.messages.get("tipoContaC")));
		result.add(new Option("E", this.messages.get("tipoContaE")));
		result.add(new Option("F", this.messages.get("tipoContaF")));
		return result;
	}
	
	public List<Option<String>> getTiposGeracao() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option("T", this.messages.get("todos")));
		result.add(new Option("S", this.messages.get("seleccionar")));
		return result;
	}

	/**
	 * Acts only when mail sending is configured and the request is a PUT. It loads the declaration
	 * named by the request's id and mails it only while its estado is "C". Any exception is
	 * printed and swallowed, so the grid response is returned either way.
	 */
	private void handleRestActions(JSONResponseDataSetGrid<DeclaracoesIrs> response) throws ConfigurationException {
		if ((DeclaracaoIRSConfiguration.getInstance().getEnviarMailComDeclaracao()) && 
				(RESTAction.PUT.equals(this.context.getRequest().getRestAction()))) {
			try {
				String id = (String)this.context.getRequest().getParameter("id");
				Query<DeclaracoesIrs> queryDeclaracoesIRS = this.alratro.getCXA().getDeclaracoesIrsDataSet().query();				
				// The account join is needed because sendMail reads getContascorrentes to build
				// the mail action.
				queryDeclaracoesIRS = queryDeclaracoesIRS.addJoin(DeclaracoesIrs.FK().contascorrentes(), JoinType.NORMAL);
				queryDeclaracoesIRS = queryDeclaracoesIRS.addFilter(new Filter("id", FilterType.EQUALS, id));
				DeclaracoesIrs declaracoesIrs = queryDeclaracoesIRS.singleValue();
				if ((declaracoesIrs != null) && ("C".equals(declaracoesIrs.getEstado()))) {
					sendMail(declaracoesIrs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Follows the same start-or-poll pattern as generation. The query uses the grid filters plus
	 * an estado equals "C" condition, so only created declarations are handed to the publishing
	 * process.
	 */
	@OnAJAX("publicardeclaracoes")
	public ServerProcessResult publicarDeclaracoesIRS() throws DataSetException, InternalFrameworkException, UnsupportedEncodingException, CryptoException{ 
		PublicarDeclaracoesProcess thread = (PublicarDeclaracoesProcess)context.getSession().getAttribute(PUBLICAR_DECLARACOES_THREAD_ID);

		if (thread == null) {

			Query<DeclaracoesIrs> query = this.alratro.getCXA().getDeclaracoesIrsDataSet().query();
			query = applyFilters(query);
			query.equals("estado", "C");

			thread = new PublicarDeclaracoesProcess(query, this.context, this.messages, this.alratro);						
			context.getSession().addAttribute(PUBLICAR_DECLARACOES_THREAD_ID, thread);
			thread.start();
		} 

		if (thread.getResult().isHasEnded()) {
			this.context.getSession().addAttribute(PUBLICAR_DECLARACOES_THREAD_ID, null);
		}

		return thread.getResult();
	}

	/**
	 * Follows the same start-or-poll pattern, with the grid filters plus an estado equals "P"
	 * condition, so only published declarations are handed to the reopening process.
	 */
	@OnAJAX("reabrirdeclaracoes")
	public ServerProcessResult reabrirDeclaracoesIRS()  throws DataSetException {
		ReabrirDeclaracoesProcess thread = (ReabrirDeclaracoesProcess) context.getSession().getAttribute(REABRIR_DECLARACOES_THREAD_ID);

		if (thread == null) {
			Query<DeclaracoesIrs> query = this.alratro.getCXA().getDeclaracoesIrsDataSet().query();
			query = applyFilters(query);
			query.equals("estado", "P");

			thread = new ReabrirDeclaracoesProcess(query, this.context, this.messages, this.alratro);						
			context.getSession().addAttribute(REABRIR_DECLARACOES_THREAD_ID, thread);
			thread.start();
		} 

		if (thread.getResult().isHasEnded()) {
			this.context.getSession().addAttribute(REABRIR_DECLARACOES_THREAD_ID, null);
		}

		return thread.getResult();
	}
}
