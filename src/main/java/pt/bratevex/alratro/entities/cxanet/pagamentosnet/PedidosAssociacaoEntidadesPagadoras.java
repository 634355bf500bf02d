/*
 * Backs the page where a logged-in student or applicant lists, creates, alters, cancels or removes
 * requests to link a paying entity to their enrolment. execute builds the school years the user
 * may pick and stores them in the session for the years combo. It switches the user's association
 * answer from N to S and computes the allowed date window from the chosen year's public periods.
 * AJAX handlers return the request grid, which also applies PUT cancel and delete actions, and a
 * lookup of entities by tax number. validarDados adds field errors to the shared errors object,
 * and submeterPedido does nothing while that object holds any. The flow and rule helpers are built
 * lazily and cached in fields.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.alratro.dao.CodigoPostalData;
import model.alratro.dao.ALRATROFactoryHome;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectCandidato;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.utils.ErrorDescription;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.AccaoExecutarPedidoAssocEntidade;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.EstadoPedidoCalc;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.EstadoVigorCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cse.TablePeriodolectivo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesConstants;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesFlow;
import pt.bratevex.alratro.model.rules.cxa.config.PedidosEntidadesPagadorasConfiguration;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Pedidos de Associacao de entidades pagadoras", service="PagamentosService")
@View(target="cxanet/pagamentos/pedidos_associacao_entidades_pagadoras.jsp")
public class PedidosAssociacaoEntidadesPagadoras
{


	/**
	 * Postal code that getCodigoPostalDesconhecido puts in place when the factory's record lacks a
	 * code or sub-code.
	 */
	public final static String CODIGO_POSTAL_DESCONHECIDO  = "9999";

	/**
	 * Country code compared with nacionalidade in validarDados: the postal code and NIF checks run
	 * only when the two are equal. The dependent rule on nacionalidade names the same value 1.
	 */
	public final static Long PAIS_PORTUGAL                 = 1L;

	/**
	 * Sub-code set together with CODIGO_POSTAL_DESCONHECIDO by getCodigoPostalDesconhecido.
	 */
	public final static String SUB_CODIGO_POSTAL_DESCONHECIDO  = "900";

	/** The school years the user's last execute found, kept in the user's session for the years combo */
	private final static String ANOS_LECTIVOS_SESSION_ID = "PedidosAssociacaoEntidadesPagadoras.anosLectivos";

	/**
	 * Reads the record from the factory. If the code or sub-code is null or empty, both are
	 * replaced by the two constants above, so the caller gets a filled code pair.
	 */
	public static CodigoPostalData getCodigoPostalDesconhecido()
			throws SQLException {
		CodigoPostalData codigoPostal = ALRATROFactoryHome.getFactory()
				.getCodigoPostalDesconhecido();

		// Any one missing part resets both parts, so a stored code is never returned paired with
		// the default sub-code.
		if (codigoPostal.getCodPostal() == null
				|| "".equals(codigoPostal.getCodPostal())
				|| codigoPostal.getCodPostalSub() == null
				|| "".equals(codigoPostal.getCodPostalSub())) {
			codigoPostal.setCodPostal(CODIGO_POSTAL_DESCONHECIDO);
			codigoPostal.setCodPostalSub(SUB_CODIGO_POSTAL_DESCONHECIDO);
		}

		return codigoPostal;
	}

	
	/**
	 * Maps each school year code to its year row. LinkedHashMap keeps insertion order, so the
	 * combo lists years in the order execute added them, and the first entry is the one execute
	 * selects. The map is rebuilt on every execute.
	 */
	protected Map<String, TableLectivo > anosLectivos = new LinkedHashMap<String, TableLectivo >();
	
	/**
	 * Utilizador correspondente ao aluno que se encontra autenticado na netPA
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@InjectAluno
	protected AlunoUser alunoUser;
	/**
	 * Utilizador correspondente ao candidato que se encontra autenticado na netPA
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@InjectCandidato
	protected CandidatoUser candidatoUser;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="maxsize=4", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Long codPostMoradaEntidade;
	/**
	 * Ano lectivo selecionado para consulta e submissão de pedidos
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidosAssociacaoFilterForm", scope = ParameterScope.SESSION)
	protected String codeLectivo;
	/**
	 * Context
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Context
	protected IDIFContext context;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Date dataFinal;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Date dataInicial;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="maxsize=50, email", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String email;
	/**
	 * ParameterErrors
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@InjectParameterErrors
	protected ParameterErrors errors;
	/**
	 * Parametro que indica se e aluno
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Boolean isAluno;
	/**
	 * Parametro que indica se o utilizador autenticado e o candidato
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Boolean isCandidato;
	/**
	 * Usada no filtro dos anos lectivos a mostrar, para comparar os limites para os anos lectivos estarem activos para poderem ser usados
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidosAssociacaoFilterForm")
	protected Date limiteMaximoDataFim;
	/**
	 * Usada no filtro dos anos lectivos a mostrar, para comparar os limites para os anos lectivos estarem activos para poderem ser usados
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidosAssociacaoFilterForm")
	protected Date limiteMinimoDataInicio;
	/**
	 * Mensagens traduzidas
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@InjectMessages
	protected Map<String, String> messages;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required, maxsize=240", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String morada;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	@Rule(ruleId="dependent",parameters="codPostMoradaEntidade,subPostMoradaEntidade",value="1")
	protected Long nacionalidade;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required,maxsize=20", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String nif;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required, maxsize=100", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String nome;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="maxsize=60", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String nomeContacto;
	/**
	 * Parametro da etapa que indica o estagio anterior
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String originStage;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required" , linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Long percentagemEmolumentos;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required" , linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Long percentagemPropinas;
	/**
	 * Indica se foram carregar utilizadores ou candidatos
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter
	protected Boolean requirement;
	/**
	 * ALRATRO instance
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="required, maxsize=3", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Long subPostMoradaEntidade;
	/**
	 * Entidade associada (entidade pagadora)
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(constraints="maxsize=20", linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected String telefone;
	/**
	 * Utilizado no caso do aluno, para saber se tem historicos na CSE. Usado para avisar o aluno que deve entregar documentos em causa propria
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	protected Boolean temHistorico;
	/**
	 * == A - Alteracao == C - Criacao == E - Eliminacao
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@Parameter(linkToForm="pedidosAssociacaoFilterForm")
	String accaoForm;
	
	/**
	 * Filled on the first getCSERules call and reused after that.
	 */
	CSERules cseRules = null;
	
	/**
	 * Entity id from the filter form. When accaoForm is A, init keeps only the part before the
	 * first colon. The value is then passed to the alter flow and to the overlap checks in
	 * validarDados.
	 */
	@Parameter(linkToForm="pedidosAssociacaoFilterForm")
	String idEntidadeAssociada;
	
	/**
	 * Request id parameter. The cancel branch of the grid handler declares a local with the same
	 * name, which takes the id from the JSON body instead.
	 */
	@Parameter
	String idPedido;
	
	Boolean permiteAssociarPedidoAutomaticamente = false;
	
	/**
	 * Injected document repository, handed with uploadDocumento to every create and alter call of
	 * the flow.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;
	
	/**
	 * Filled on the first getALRATRORules call and reused after that.
	 */
	ALRATRORules alratroRules = null;
	
	/**
	 * Attached document. customizeParameters takes its required flag from configuration, and
	 * validarDados drops its errors whatever that flag is.
	 */
	@Parameter(linkToForm="pedidoAssociacaoEntidadePagadoraForm")
	DocumentRepositoryEntry uploadDocumento;
	
	/**
	 * Built by getPedidosAssociacaoEntidadesFlow on first use, from alratro and context.
	 */
	private PedidosAssociacaoEntidadesFlow pedidosAssociacaoEntidadesFlow = null;
	
	/**
	 * Loads the selected year with its periods and keeps the earliest period start and the latest
	 * period end. It then widens the window by the configured days. Example: periods on days
	 * 10–120 and 130–300 of a calendar, with 7 days before and 3 after configured, give limits of
	 * day 3 and day 303.
	 */
	private void calculaLimitesDatasEntidadePagadora() throws DataSetException, NumberFormatException, ConfigurationException {
		// The join and filter paths use the period class's simple name with a lowercase first
		// letter plus "s", which is tablePeriodolectivos.
		Query<TableLectivo> query = alratro.getCSE().getTableLectivoDataSet().query();

		// Add join
		query.addJoin(StringUtils.toLowerFirstChar(TablePeriodolectivo.class.getSimpleName()) + "s", JoinType.LEFT_OUTER_JOIN);

		// Add filters
		query.addFilter(new Filter(StringUtils.toLowerFirstChar(TablePeriodolectivo.class.getSimpleName()) + "s." + "codePublico", FilterType.EQUALS, "S"));
		// codeLectivo is the session-scoped year that execute sets before calling this method.
		query.addFilter(new Filter("codeLectivo", FilterType.EQUALS, codeLectivo));

		// lectivo can be null, as the check below handles. Both limits then stay null, and
		// validarDados skips the period range checks.
		TableLectivo lectivo = query.singleValue();

		// Both start as null so the first period seeds them inside the loop.
		Date limiteMaxDataFim = null;
		Date limiteMinDataInicio = null;

		if (lectivo != null) {
			// Scans every period in the loaded collection. A later end replaces the maximum, and
			// an earlier start replaces the minimum.
			for (TablePeriodolectivo periodoLectivo : lectivo.getTablePeriodolectivos()) {
				// Limite maximo data fim
				if (limiteMaxDataFim == null) {
					limiteMaxDataFim = periodoLectivo.getDateFim();
				} else if (limiteMaxDataFim.compareTo(periodoLectivo.getDateFim()) < 0) {
					limiteMaxDataFim = periodoLectivo.getDateFim();
				}
				// Limite minimo data inicio
				if (limiteMinDataInicio == null) {
					limiteMinDataInicio = periodoLectivo.getDateInicio();
				} else if (limiteMinDataInicio.compareTo(periodoLectivo.getDateInicio()) > 0) {
					limiteMinDataInicio = periodoLectivo.getDateInicio();
				}
			}
		}

		// Raw limits are stored first. The configured offsets below then adjust these fields in
		// place.
		this.limiteMinimoDataInicio = limiteMinDataInicio;
		this.limiteMaximoDataFim = limiteMaxDataFim;

		// Subtrai dias da data de inicio
		if (this.limiteMinimoDataInicio != null && StringUtils.isNotEmpty(PedidosEntidadesPagadorasConfiguration.getInstance().getDiasAntesDataInicioPeriodoLectivo())) {
			// Subtracting the configured days moves the earliest allowed start before the first
			// period begins.
			Calendar calMinDtInit = Calendar.getInstance();
			calMinDtInit.setTime(this.limiteMinimoDataInicio);
			calMinDtInit.add(Calendar.DATE, -(new Integer(PedidosEntidadesPagadorasConfiguration.getInstance().getDiasAntesDataInicioPeriodoLectivo())));
			this.limiteMinimoDataInicio = calMinDtInit.getTime();
		}

		// Adiciona dias a data fim
		if (this.limiteMaximoDataFim != null && StringUtils.isNotEmpty(PedidosEntidadesPagadorasConfiguration.getInstance().getDiasDepoisDataFimPeriodoLectivo())) {
			// Adding the configured days lets the allowed end run past the last period.
			Calendar calMaxDtFim = Calendar.getInstance();
			calMaxDtFim.setTime(this.limiteMaximoDataFim);
			calMaxDtFim.add(Calendar.DATE, new Integer(PedidosEntidadesPagadorasConfiguration.getInstance().getDiasDepoisDataFimPeriodoLectivo()));
			this.limiteMaximoDataFim = calMaxDtFim.getTime();
		}
	}
	
	/**
	 * Candidates are not asked for the tuition percentage; their create call passes only the fee
	 * percentage. The upload's required flag follows configuration for every user.
	 */
	@CustomParameters
	protected void customizeParameters(IParameters parameters) throws ParameterException, NetpaUserPreferencesException, ConfigurationException {
		// Reads the session flag through the null-safe getter, so an unset flag means the
		// percentage stays required.
		if (getIsCandidato()){
			parameters.getStageParameters().getParameter("percentagemPropinas").setRequired(false);
		}
		parameters.getStageParameters().getParameter("uploadDocumento").setRequired(PedidosEntidadesPagadorasConfiguration.getInstance().getObrigaAnexoDocumentoNoPedido());
	}
	
	/**
	 * Execute
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws NetpaUserPreferencesException 
	 * @throws MissingContextException 
	 * @throws DataSetException 
	 * @throws ConfigurationException 
	 * @throws RuleGroupException 
	 * @throws HibernateException 
	 * @throws IdentityManagerException 
	 * @throws InternalFrameworkException 
	 * @throws ALRATROException 
	 */
	@Execute
	public void execute() throws NetpaUserPreferencesException, MissingContextException, DataSetException, RuleGroupException, HibernateException, IdentityManagerException, InternalFrameworkException, ALRATROException, ConfigurationException 
	{		
		// The preferences decide the branch. Candidate is tested first, so a user flagged as both
		// takes the candidate path.
		NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
		
		// Verifica quais os anos lectivos disponiveis para consultar os pedidos
		anosLectivos = new LinkedHashMap<String, TableLectivo >();
		// A candidate has exactly one year, taken from the preferences. It becomes both the
		// selected year and the only combo entry.
		if (netpaPreferences.isCandidato()) {

			this.codeLectivo = netpaPreferences.getCodeLectivo();
			// Loads the year row by its code so the map holds the same kind of value as in the
			// student branch.
			TableLectivo anoLectivo = alratro.getCSE().getTableLectivoDataSet().get(this.codeLectivo);
			anosLectivos.put(this.codeLectivo, anoLectivo);

			// Candidato: Atualiza resposta de associacao entidade pagadora no ano lectivo. Passa a sim poder associar entidade.
			Candidatos candidato = alratro.getCSS().getCandidatosDataSet().get(this.codeLectivo+":"+netpaPreferences.getCodeCandidato());
			// The candidate row is looked up by the key year:candidate code. Only an answer of N,
			// in any case, is changed to S and saved; other values are left alone.
			if (candidato != null) {
				if("N".equalsIgnoreCase(candidato.getRespAssocEntd())){
					candidato.setRespAssocEntd("S");
					alratro.getCSS().getCandidatosDataSet().update(candidato);
				}
			}

		} else if (netpaPreferences.isAluno()) {

			// Historicos do aluno
			List<Histalun> historicosAluno = getCSERules().getHistoricosAluno(new Long(netpaPreferences.getCodeAluno()), new Long(netpaPreferences.getCodeCurso())).getResult().asList();

			// The view receives temHistoricos, and the temHistorico field mirrors it. With no
			// history the user gets a warning built from the aviso and avisoDesc messages.
			context.addStageResult("temHistoricos", !historicosAluno.isEmpty());
			temHistorico = !historicosAluno.isEmpty();
			if (historicosAluno.isEmpty()) {
				context.addResultMessage("warn", messages.get("aviso"), messages.get("avisoDesc"), true);
			}

			// Repeated years in the history collapse to one key. A later put replaces the row but
			// keeps the key's first position.
			for (Histalun historicoAluno : historicosAluno) {
				anosLectivos.put(historicoAluno.getTableLectivo().getCodeLectivo(), historicoAluno.getTableLectivo());
			}

			// The first history year becomes the selected year and overrides the session value.
			// With no history, codeLectivo keeps whatever value it already had.
			if (!anosLectivos.isEmpty()) {
				this.codeLectivo = anosLectivos.values().iterator().next().getCodeLectivo();
			}
			
			// Aluno: Atualiza resposta de associacao entidade pagadora no ano lectivo. Passa a sim poder associar entidade.
			Histalun histAluno = CSERules.getInstance(alratro).getHistorico(alunoUser.getAluno().getId().getCodeCurso(),alunoUser.getAluno().getId().getCodeAluno()).getResult();
			if (histAluno != null){
				if("N".equalsIgnoreCase(histAluno.getRespAssocEntd())){
					histAluno.setRespAssocEntd("S");
					alratro.getCSE().getHistalunDataSet().update(histAluno);
				}
			}
		}
		// The session copy is what getListaAnosLectivos reads back on a later request.
		context.getSession().addAttribute(ANOS_LECTIVOS_SESSION_ID, anosLectivos);
		
		// Runs last, so the limits use the final codeLectivo chosen above.
		calculaLimitesDatasEntidadePagadora();
	}
	
	/**
	 * getCSERules
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws RuleGroupException 
	 * @throws MissingContextException 
	 */
	public CSERules getCSERules() throws MissingContextException, RuleGroupException 
	{
		// Created once per instance; later calls return the same object.
		if (cseRules == null)
			cseRules = CSERules.getInstance(alratro);
		
		return cseRules;
	}
	
	/**
	 * getIsAluno
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	public Boolean getIsAluno() 
	{
		// Null-safe: an unset session flag counts as false.
		return (isAluno != null && isAluno);
	}
	
	/**
	 * getIsCandidato
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws NetpaUserPreferencesException 
	 */
	public Boolean getIsCandidato() throws NetpaUserPreferencesException 
	{
		// Null-safe: an unset session flag counts as false.
		return (isCandidato != null && isCandidato);
	}
	
	/**
	 * getListaAnosLectivos
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	@SuppressWarnings("unchecked")
	@OnAJAX("listaAnosLectivos") 
	public IJSONResponse getListaAnosLectivos() 
	{
		// The session copy from execute is used when present. Otherwise the field is used as it
		// stands, which may be an empty map and so give an empty combo.
		if (context.getSession().getAttribute(ANOS_LECTIVOS_SESSION_ID) != null)
			anosLectivos = (Map<String, TableLectivo >) context.getSession().getAttribute(ANOS_LECTIVOS_SESSION_ID);
		JSONResponseComboBox response = new JSONResponseComboBox();
		Map<String, String> anosLectivosMap = new LinkedHashMap<String, String>();
		// Only the year code is read from each entry. The label comes from the stored procedure,
		// and entry order follows the map.
		for (Map.Entry<String, TableLectivo > entry : anosLectivos.entrySet()) {
			String codeLectivo = entry.getKey();
			String descLectivo = ALRATROStoredProcedures.getAnoLectivoDescription(codeLectivo);
			anosLectivosMap.put(codeLectivo, descLectivo);
		}
		response.setRecords(anosLectivosMap);
		
		return response;
	}
	
	/**
	 * getPedidosAssociacaoEntidadesFlow
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws MissingContextException 
	 * @throws FlowException 
	 */
	private PedidosAssociacaoEntidadesFlow getPedidosAssociacaoEntidadesFlow() throws MissingContextException, FlowException 
	{
		// Created on first use and cached for the rest of this instance's calls.
		if (pedidosAssociacaoEntidadesFlow == null) {
			pedidosAssociacaoEntidadesFlow = PedidosAssociacaoEntidadesFlow.getInstance(alratro, context);
		} 
		return pedidosAssociacaoEntidadesFlow;
	}
	
	/**
	 * getPedidosAssociacaoEntidadesPagadoras
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws NetpaUserPreferencesException 
	 * @throws NumberFormatException 
	 * @throws MissingContextException 
	 * @throws ConfigurationException 
	 * @throws RuleGroupException 
	 * @throws TooManyContextParamsException 
	 * @throws FlowException 
	 * @throws DataSetException 
	 */
	@OnAJAX("pedidosAssociacaoEntidadesPagadoras")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getPedidosAssociacaoEntidadesPagadoras() throws NetpaUserPreferencesException, NumberFormatException, MissingContextException, RuleGroupException, TooManyContextParamsException, 
		FlowException, DataSetException, ConfigurationException 
	{
		// Stays null when the user is neither candidate nor student, and the grid is then built
		// from null.
		SQLDataSet pedidosAssociacaoEntidadesPagadoras = null;
		
		NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
		if (netpaPreferences.isCandidato()) {
			// The candidate's requests are listed for the session year in codeLectivo and the
			// candidate code from the preferences.
			pedidosAssociacaoEntidadesPagadoras = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getPedidosEntidadesPagadorasCandidato(this.codeLectivo, new Long(netpaPreferences.getCodeCandidato())).getResult();
		} else if (netpaPreferences.isAluno()) {
			// The student's requests are listed by course, student and the session year.
			pedidosAssociacaoEntidadesPagadoras = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getPedidosEntidadesPagadorasAluno(new Long(netpaPreferences.getCodeCurso()), new Long(netpaPreferences.getCodeAluno()), this.codeLectivo).getResult();
		}
		
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(pedidosAssociacaoEntidadesPagadoras);
		response.setHandleRESTActions(false, false, true, false, null);
		// Each calculated field adds a per-row column computed by its class, using the translated
		// messages.
		response.addCalculatedField("EstadoVigorCalc", new EstadoVigorCalc(messages));
		response.addCalculatedField("EstadoPedidoCalc", new EstadoPedidoCalc(messages));
		response.addCalculatedField("AccaoExecutarCalc", new AccaoExecutarPedidoAssocEntidade(context, getPedidosAssociacaoEntidadesFlow(), messages));
		
		// Newest requests first, by DT_PEDIDO.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "DT_PEDIDO"));
		
		
		// Cancela um pedido ou elimina uma entidade associada da tabela
		// de entidades associadas (cancela ou aprova autom.) 
		if (RESTAction.PUT.equals(context.getRequest().getRestAction())) {
	
			// The JSON body carries id and operacao. id holds two parts split on a colon. Example:
			// "12:345" gives request "345" when cancelling and entity "12" when deleting. An id
			// without a colon makes the cancel branch's split()[1] throw
			// ArrayIndexOutOfBoundsException.
			String idAlterar = (String) response.getBeanAttributesFromJSONRequestBody(context).get("id");
			String operacaoEfetuar = (String) response.getBeanAttributesFromJSONRequestBody(context).get("operacao");
			
			// When either value is missing, no action response is set and the grid is returned as
			// for a plain read.
			if (operacaoEfetuar != null && idAlterar != null) 
			{
				// Operations are matched against the enum constant names, CANCELAR and ELIMINAR.
				if (operacaoEfetuar.equals(PedidosAssociacaoEntidadesConstants.ACCAO_EXECUTAR.CANCELAR.toString())) {
					
					// Com o codAssoc do pedido, cancelamos o pedido
					String idPedido = idAlterar.split(":")[1];
					
					// The second part of the id is the request that gets cancelled.
					RuleResult<PedAssocEntd> result = getPedidosAssociacaoEntidadesFlow().cancelarPedido(idPedido);
		
					// A failure is reported only when the result carries an exception. A failed
					// result without one falls through to the success response.
					if (!result.isSuccess() && result.getException() != null) {
		
						// The exception is turned into a message in the request's language, and no
						// record is returned.
						response.setActionResponse(new RESTfullResponse(HibernateUtil.getMessage(result.getException(), context.getLanguage()).getMessage(), false, null));
		
					} else {
		
						// On success the row is re-read by the same composite id so the grid can
						// refresh it.
						response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(idAlterar)));
					}
					
				} else if (operacaoEfetuar.equals(PedidosAssociacaoEntidadesConstants.ACCAO_EXECUTAR.ELIMINAR.toString())) {
					
					// Com o codAssoc da entidade associada, cria o pedido de eliminacao da entidade
					String idEntidadeAssociada = idAlterar.split(":")[0];
					RuleResult<PedAssocEntd> result = null; 
					
					// The role is read again from the preferences. A student uses the session
					// codeLectivo, and a candidate uses the year from the preferences.
					if (NetpaUserPreferences.getUserPreferences(context).isAluno()) {
						result = getPedidosAssociacaoEntidadesFlow().criarPedidoEliminarEntidadeAssociadaAluno(idEntidadeAssociada, codeLectivo, new Long(NetpaUserPreferences.getUserPreferences(context).getCodeCurso()), new Long(NetpaUserPreferences.getUserPreferences(context).getCodeAluno()));
					} else if (NetpaUserPreferences.getUserPreferences(context).isCandidato()) {
						result = getPedidosAssociacaoEntidadesFlow().criarPedidoEliminarEntidadeAssociadaCandidato(idEntidadeAssociada, NetpaUserPreferences.getUserPreferences(context).getCodeLectivo(), new Long(NetpaUserPreferences.getUserPreferences(context).getCodeCandidato()));
					}
					
					// result stays null when neither role applies, which leads to the success
					// response.
					if (result != null && !result.isSuccess() && result.getException() != null) {
						
						response.setActionResponse(new RESTfullResponse(HibernateUtil.getMessage(result.getException(), context.getLanguage()).getMessage(), false, null));
		
					} else {
		
						response.setActionResponse(new RESTfullResponse(true, response.getRESTfulExecutor().getRecordFromQuery(idAlterar)));
					}
				}
				
			}
			
		}
		
		return response;
	}
	
	/**
	 * getALRATRORules
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws RuleGroupException 
	 * @throws MissingContextException 
	 */
	public ALRATRORules getALRATRORules() throws MissingContextException, RuleGroupException 
	{
		// Created once per instance; later calls return the same object.
		if (alratroRules == null)
			alratroRules = ALRATRORules.getInstance(alratro);
		
		return alratroRules;
	}
	
	/**
	 * getTemHistorico
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	public Boolean getTemHistorico() 
	{
		// Set by execute for students and bound from the request form otherwise.
		return temHistorico;
	}
	
	/**
	 * setTemHistorico
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 */
	public void setTemHistorico(Boolean temHistorico) 
	{
		this.temHistorico = temHistorico;
	}
	
	/**
	 * Init
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws ConfigurationException 
	 */
	@Init
	public void init() throws ConfigurationException 
	{
		// Only for an alteration (A): the entity id then arrives in the form "entity:request", and
		// the first part is kept. Example: "12:345" becomes "12". idEntidadeAssociada must be
		// non-null in this case, or the split throws.
		if (StringUtils.isNotEmpty(accaoForm) && (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A.toString()))) {
			String[] splitIDEntidade = idEntidadeAssociada.split(":");
			idEntidadeAssociada = splitIDEntidade[0];
		}
		// Hands the origin stage back to the view unchanged.
		context.addStageResult("originStage", originStage);
	}
	
	/**
	 * submeterPedido
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws NetpaUserPreferencesException 
	 * @throws NumberFormatException 
	 * @throws MissingContextException 
	 * @throws FlowException 
	 * @throws ConfigurationException 
	 * @throws DataSetException 
	 */
	@SuppressWarnings("unchecked")
	@OnSubmit("pedidoAssociacaoEntidadePagadoraForm")
	public void submeterPedido() throws NetpaUserPreferencesException, NumberFormatException, MissingContextException, FlowException, DataSetException, ConfigurationException 
	{
		// Any error left by validarDados or the parameter constraints stops the submission here.
		if (!errors.hasErrors()) 
		{
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
			
			TablePostais tbpostais = null;
			
			// The postal row is looked up only when both parts are filled. Otherwise tbpostais
			// stays null and is passed to the flow as null.
			if (codPostMoradaEntidade != null && subPostMoradaEntidade != null) {
				tbpostais = alratro.getALRATRO().getTablePostaisDataSet().query()
								 .addFilter(new Filter(TablePostais.FK().id().CODEPOSTAL(), FilterType.EQUALS, codPostMoradaEntidade.toString()))
								 .addFilter(new Filter(TablePostais.FK().id().CODESUBCOD(), FilterType.EQUALS, subPostMoradaEntidade.toString()))
								 .singleValue();
			} 
			
			// accaoForm must be non-null in both branches, because equals is called on it. Values
			// other than C or A leave result null, and nothing is reported.
			if (netpaPreferences.isAluno()) {

				RuleResult<PedAssocEntd> result = null;
				
				// C creates a new request with every entity field. A asks for a change to an
				// existing entity and passes only percentages, dates and the document.
				if (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.C.toString())) {
					// Cria pedido novo para o aluno
					result = getPedidosAssociacaoEntidadesFlow().criarPedidoEntidadePagadoraAluno(this.codeLectivo, new Long(netpaPreferences.getCodeCurso()), new Long(netpaPreferences.getCodeAluno()),
							this.dataInicial, this.dataFinal, nome, email, nif, nacionalidade, morada, telefone, nomeContacto, tbpostais, percentagemPropinas, percentagemEmolumentos, repositoryManager, uploadDocumento);
				
				} else if (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A.toString())) {
					// Cria pedido para alterar entidade associada seleccionada
					result = getPedidosAssociacaoEntidadesFlow().criarPedidoAlterarEntidadeAssociadaAluno(
							idEntidadeAssociada, this.codeLectivo, new Long(netpaPreferences.getCodeCurso()), new Long(netpaPreferences.getCodeAluno()), percentagemPropinas, percentagemEmolumentos, dataInicial, dataFinal, repositoryManager, uploadDocumento);
				}
				
				// A flow exception becomes a translated error title and message on the page.
				if (result != null && !result.isSuccess() && result.getException() != null) 
				{
					ErrorDescription errorDescription = HibernateUtil.getMessage(result.getException(), context.getLanguage());
					context.addResultMessage("error", errorDescription.getTitle(), errorDescription.getMessage(), true, true);
				}
				
				
			} else if (netpaPreferences.isCandidato()) {
				
				RuleResult<PedAssocEntd> result = null;
				
				// The candidate create call takes the year from the preferences and has no tuition
				// percentage. The alter call uses the session codeLectivo instead.
				if (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.C.toString())) {
					// Cria pedido novo para o candidato
					result = getPedidosAssociacaoEntidadesFlow().criarPedidoEntidadePagadoraCandidato(netpaPreferences.getCodeLectivo(), new Long(netpaPreferences.getCodeCandidato()), dataInicial, dataFinal, nome, email, nif, nacionalidade, morada, telefone, nomeContacto, tbpostais, percentagemEmolumentos, repositoryManager, uploadDocumento);
					
				} else if (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A.toString())) {
					// Cria pedido para alterar entidade associada seleccionada
					result = getPedidosAssociacaoEntidadesFlow().criarPedidoAlterarEntidadeAssociadaCandidato(idEntidadeAssociada, this.codeLectivo, new Long(netpaPreferences.getCodeCandidato()), percentagemEmolumentos, dataInicial, dataFinal, repositoryManager, uploadDocumento);
				}
					
				// Same error reporting as in the student branch.
				if (result != null && !result.isSuccess() && result.getException() != null) 
				{
					ErrorDescription errorDescription = HibernateUtil.getMessage(result.getException(), context.getLanguage());
					context.addResultMessage("error", errorDescription.getTitle(), errorDescription.getMessage(), true, true);
				}
			}
		}
	}
	
	/**
	 * validarDados
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws ConfigurationException 
	 * @throws DataSetException 
	 * @throws MissingContextException 
	 * @throws NumberFormatException 
	 * @throws FlowException 
	 * @throws RuleGroupException 
	 * @throws TooManyContextParamsException 
	 * @throws NetpaUserPreferencesException 
	 * @throws HibernateException 
	 * @throws ParameterException 
	 */
	@OnSubmitValidationLogic("pedidoAssociacaoEntidadePagadoraForm") 
	public void validarDados() throws ParameterException, HibernateException, NetpaUserPreferencesException, DataSetException, NumberFormatException, TooManyContextParamsException, MissingContextException, RuleGroupException, FlowException, ConfigurationException 
	{
		
		// Verifica o campo percentagem de propinas: entre 0 e 100
		Boolean nifValido = true;
		 
		// isAluno is unboxed, so the session flag must be set before this runs. The tuition range
		// 0–100 is checked only for students.
		if (this.isAluno && this.percentagemPropinas != null && (this.percentagemPropinas < 0 || this.percentagemPropinas > 100)) {
			this.errors.addParameterError("percentagemPropinas", new ParameterError(this.messages.get("valPercentagemPropinas"), ParameterErrorType.VALIDATOR));
		}
		
		//verifica percentagem Emolumentos: entre 0 e 100
		if (this.percentagemEmolumentos != null && (this.percentagemEmolumentos < 0 || this.percentagemEmolumentos > 100)) {
			// The fee percentage must lie in 0–100 for every user. A null value is left to the
			// required constraint.
			this.errors.addParameterError("percentagemEmolumentos", new ParameterError(this.messages.get("valPercentagemEmolumentos"), ParameterErrorType.VALIDATOR));
		}
		
		//verifica percentagem Emolumentos e percentagem Propinas em simultaneo com valores a zero: MSG Tem que introduzir valor em percentagem de emolumentos ou propinas
		if (this.percentagemPropinas != null && this.percentagemPropinas == 0 && this.percentagemEmolumentos != null && this.percentagemEmolumentos == 0) {
			// Both zero is an error on both fields. Example: 0 and 0 is rejected, 0 and 10 passes,
			// and null values skip this test.
			this.errors.addParameterError("percentagemEmolumentos", new ParameterError(this.messages.get("valPercentagemPropinaEmolumento"), ParameterErrorType.VALIDATOR));
			this.errors.addParameterError("percentagemPropinas", new ParameterError(this.messages.get("valPercentagemPropinaEmolumento"), ParameterErrorType.VALIDATOR));
		}
		
		//Validar o codigo postal
		// Valida o campo do codigo postal do local
		if (this.nacionalidade != null && PAIS_PORTUGAL.equals(this.nacionalidade)) {
			
			//Caso tenha codigo postal preenchido verifica se existe
			if (this.codPostMoradaEntidade != null && this.subPostMoradaEntidade != null) {
				// With nationality 1 and both parts filled, the code pair must exist in the postal
				// table.
				TablePostais tbpostais = alratro.getALRATRO().getTablePostaisDataSet().query()
						 .addFilter(new Filter(TablePostais.FK().id().CODEPOSTAL(), FilterType.EQUALS, this.codPostMoradaEntidade.toString()))
						 .addFilter(new Filter(TablePostais.FK().id().CODESUBCOD(), FilterType.EQUALS, this.subPostMoradaEntidade.toString()))
						 .singleValue();
				if (tbpostais == null) {
					// The message ends with the pair entered, for example "(1000-100)".
					this.errors.addParameterError("codPostMoradaEntidade", new ParameterError(this.messages.get("valCodPostalNaoExiste") + " (" + this.codPostMoradaEntidade + "-" + this.subPostMoradaEntidade +")", ParameterErrorType.VALIDATOR));
				} 
			} else {
				// With nationality 1, a missing code or sub-code is itself an error.
				this.errors.addParameterError("codPostMoradaEntidade", new ParameterError(this.messages.get("valCodPostMorada"), ParameterErrorType.VALIDATOR));
			}
			// A null, empty or "0" NIF is reported as not filled. Any other value is checked by
			// the stored procedure against the nationality.
			if(this.nif != null && !"".equals(this.nif) && !"0".equals(this.nif)){
				nifValido = ALRATROStoredProcedures.validateContribuinte(this.nif, this.nacionalidade, true);
				if(!nifValido){
					this.errors.addParameterError("nif", new ParameterError(this.messages.get("valnifInvalido"), ParameterErrorType.VALIDATOR));
				}
			}
			else{
				this.errors.addParameterError("nif", new ParameterError(this.messages.get("valnifPorPreencher"), ParameterErrorType.VALIDATOR));
			}
		} 

		
		// Marks a start/end order error so the period range checks below are skipped.
		Boolean erroDatas = false;
		
		// Verifica a data inicio com a data fim
		if (this.dataInicial != null && this.dataFinal != null) {
			
			// The order check compares the dates as entered, before the end is moved to 23:59.
			if (this.dataInicial.compareTo(this.dataFinal) > 0) {
				erroDatas = true;
				this.errors.addParameterError("dataInicial", new ParameterError(this.messages.get("dataInicialTemInferiorFinal"), ParameterErrorType.VALIDATOR));
			}
			
			else if (this.dataInicial.compareTo(dataFinal) > 0) 
			{
				erroDatas = true;
				this.errors.addParameterError("dataInicial", new ParameterError(this.messages.get("dataFinalTemSuperiorInicial"), ParameterErrorType.VALIDATOR));
			}
			
			// These setters change the Date objects in place. They give the end date and the limit
			// the same 23:59 time of day, so an end on the last allowed day compares as equal and
			// passes.
			this.dataFinal.setHours(23);
			this.dataFinal.setMinutes(59);
			
			if (this.limiteMaximoDataFim != null) {
				this.limiteMaximoDataFim.setHours(23);
				this.limiteMaximoDataFim.setMinutes(59);
			}
			
			// Se as datas nao tiverem erro verifica se o intervalo das datas introduzidas pelo utilizador estao contidas no periodo lectivo seleccionado
			if (!erroDatas) {
				
				// Valida o limite minimo do ano lectivo
				if (this.limiteMinimoDataInicio != null && this.dataInicial.compareTo(limiteMinimoDataInicio) < 0) {
					// The message shows the earliest allowed day with 00:00.
					this.errors.addParameterError("dataInicial", new ParameterError(this.messages.get("dataInicialTemSuperiorPeriodo") + DateUtils.simpleDateToString(this.limiteMinimoDataInicio) + " 00:00", ParameterErrorType.VALIDATOR));
				}
				
				// Valida o limite maximo do ano lectivo
				if (this.limiteMaximoDataFim != null && this.dataFinal.compareTo(limiteMaximoDataFim) > 0) {
					// The message shows the latest allowed day with 23:59.
					this.errors.addParameterError("dataFinal", new ParameterError(this.messages.get("dataFinalTemInferiorPeriodo") + DateUtils.simpleDateToString(this.limiteMaximoDataFim) + " 23:59", ParameterErrorType.VALIDATOR));
				}
			}
		}
		
		// Procura pedidos para a mesma entidade associada e verifica se o periodo solicitado se sobrepoe a esses pedidos
		if (nifValido && this.nif != null && this.dataInicial != null && this.dataFinal != null) {
			
			// This check runs only when the NIF was not rejected, which is always the case for
			// nationalities other than 1, and when the NIF and both dates are present.
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
			
			// Stays null when the user is neither student nor candidate, and no overlap error is
			// added then.
			RuleResult<Boolean> resultadoValidarPedidosExistentes = null;
			
			// Both session flags are unboxed here, so the one that is read must not be null.
			if (this.isAluno) {

				// Aluno: Verifica se existem pedidos para a entidade associada entre as datas
				resultadoValidarPedidosExistentes = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().hasAlunoPedidoNoPeriodo(new Long(netpaPreferences.getCodeCurso()), new Long(netpaPreferences.getCodeAluno()),
						this.codeLectivo, this.dataInicial, this.dataFinal, idEntidadeAssociada);
				
			} else if (this.isCandidato) {

				// Candidato
				resultadoValidarPedidosExistentes = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().hasCandidatoPedidoNoPeriodo(netpaPreferences.getCodeLectivo(), new Long(netpaPreferences.getCodeCandidato()), this.dataInicial,
						this.dataFinal, idEntidadeAssociada);

			}
			
			// Apresenta os erros se as datas se intersectarem com uma de pedidos existentes
			if (resultadoValidarPedidosExistentes != null && resultadoValidarPedidosExistentes.getResult() == true) {
				// getResult() is unboxed. A true result flags both date fields with the same
				// message.
				this.errors.addParameterError("dataInicial", new ParameterError(this.messages.get("jaExistePedido"), ParameterErrorType.VALIDATOR));
				this.errors.addParameterError("dataFinal", new ParameterError(this.messages.get("jaExistePedido"), ParameterErrorType.VALIDATOR));
			}
		}
		
		// Caso seja alteracao desconsidera erros 
		if (accaoForm.equals(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A.toString())) {
			// An alteration submits only percentages, dates and the document, so errors on the
			// entity's own details are dropped.
			this.errors.discardErrors("nome");
			this.errors.discardErrors("morada");
			this.errors.discardErrors("telefone");
			this.errors.discardErrors("codPostMoradaEntidade");
			this.errors.discardErrors("subPostMoradaEntidade");
			this.errors.discardErrors("nif");
			this.errors.discardErrors("nomeContacto");
			this.errors.discardErrors("telefone");
			this.errors.discardErrors("email");
			this.errors.discardErrors("nacionalidade");
		}
		
		// Upload errors are dropped whatever the configuration says.
		errors.discardErrors("uploadDocumento");
		// Candidates have no tuition percentage, which matches customizeParameters.
		if (NetpaUserPreferences.getUserPreferences(context).isCandidato()) {
			errors.discardErrors("percentagemPropinas");
		}
	}
	
	/**
	 * verificaEntidade
	 * <BR><BR><b>AUTOGENERATED DESCRIPTION</b>
	 * @throws DataSetException 
	 */
	@OnAJAX("verificaEntidade")
	public HashMap<String, String> verificaEntidade()throws DataSetException {
		
		// Values are the strings "true" or "false".
		HashMap<String, String> resultado = new HashMap<String, String>(); 
		
		// Matches entities whose numberContrib equals the nif bound from the request.
		Query<TableEntidades> entidadesQuery= alratro.getALRATRO().getTableEntidadesDataSet().query().addFilter(new Filter("numberContrib",FilterType.EQUALS, nif));
		
		List<TableEntidades> listaEntidades= entidadesQuery.asList();
		// Example: two matches give "true" for both keys, one match gives "false" and "true", and
		// none gives "false" for both.
		resultado.put("maisQueUmaEntidadeEncontrada", (listaEntidades.size() > 1) +"");
		resultado.put("encontrouEntidade", (listaEntidades.size() != 0)+"");
		
		return resultado;
	}
}
