/*
 * Shows one payer entity linked to a student or applicant, and optionally one association request,
 * in the consulta_entidade_pagadora view. The framework injects the context, session flags,
 * messages and request ids. execute loads the request and the linked entity through a lazily built
 * PedidosAssociacaoEntidadesFlow, then writeStageResults copies their fields into stage results as
 * display values. The AJAX handler uses the same flow to fill a grid with the entity's requests.
 * getBackUrl links back to the PedidosAssociacaoEntidadesPagadoras stage and carries the same
 * flags.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import com.google.inject.Inject;

import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.DocumentoPedidoCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields.EstadoPedidoCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesFlow;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
		name = "Consulta Entidade Pagadora", 
		service = "PagamentosService"
)
@View(target = "cxanet/pagamentos/consulta_entidade_pagadora.jsp")
public class ConsultaEntidadePagadora {

	@Context
	protected IDIFContext 				context;
	
	/**
	 * Session-scoped, so a value set by an earlier stage is still here; every check in this class
	 * treats null as false.
	 */
	@Parameter(scope = ParameterScope.SESSION)
	protected Boolean					isAluno;
	
	@Parameter(scope = ParameterScope.SESSION)
	protected Boolean					isCandidato;

	@InjectMessages
	protected Map<String, String>		messages;
	
	/**
	 * Passed through unchanged into the back URL so the previous stage can be rebuilt.
	 */
	@Parameter
	protected String					originStage;
	@InjectALRATRO
	protected ISIGESInstance			alratro;
	
	/**
	 * Filled by execute only on the candidato branch; stays null when the student branch ran or no
	 * entity id was given.
	 */
	CandEntidade						candEntidade = null;
	
	/**
	 * Filled by execute only on the student branch; when set, writeStageResults uses it and
	 * ignores candEntidade.
	 */
	HistEntidades						histEntidade = null;
	
	/**
	 * Id of the associated entity; execute skips both entity lookups when it is null, and the AJAX
	 * grid unboxes it.
	 */
	@Parameter
	Long								idEntidadeAssociada;
	
	/**
	 * When present, execute loads the association request with this id into
	 * pedidoPendenteEntidadePagadora.
	 */
	@Parameter
	Long								idPedidoEntidadePagadora;
	
	PedAssocEntd						pedidoPendenteEntidadePagadora;
	
	@Inject
	IDocumentRepositoryManager			repositoryManager;
	/**
	 * Built on first use by getPedidosAssociacaoEntidadesFlow, then shared by execute and the AJAX
	 * handler for the life of this stage instance.
	 */
	private PedidosAssociacaoEntidadesFlow pedidosAssociacaoEntidadesFlow = null;
	
	@Execute
	public void execute() throws NetpaUserPreferencesException, MissingContextException, DataSetException, RuleGroupException, HibernateException, IdentityManagerException, InternalFrameworkException, ALRATROException, TooManyContextParamsException, FlowException {
		
		//Estamos em consulta
		if(idPedidoEntidadePagadora != null){
			
			// This lookup does not depend on the profile checks below, so a request and an entity
			// can both be loaded and shown together.
			pedidoPendenteEntidadePagadora = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getPedidoEntidadePagadora(idPedidoEntidadePagadora);
			
		}
		
		// The student flag wins: if both session flags are true only histEntidade is loaded, and
		// with no entity id neither lookup runs.
		if(Boolean.TRUE.equals(isAluno) && idEntidadeAssociada != null){
			
			histEntidade = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getEntidadeAssociadaAluno(idEntidadeAssociada);
			
		}else if(Boolean.TRUE.equals(isCandidato) && idEntidadeAssociada != null){
			
			candEntidade = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getEntidadeAssociadaCandidato(idEntidadeAssociada);
					
		}
	
		// Runs last so the stage results reflect whatever the lookups above loaded; fields still
		// null add no results.
		writeStageResults();	
	}
	
	public String getBackUrl() {

    	// Example: originStage X, isAluno true and isCandidato null give
    	// page?stage=PedidosAssociacaoEntidadesPagadoras&originStage=X&isAluno=true. The stage
    	// name comes from the class's simple name, so renaming that class changes this URL.
    	return "page?stage=" + PedidosAssociacaoEntidadesPagadoras.class.getSimpleName() + 
    			(originStage != null ? "&originStage=" + originStage : "") +
    			(Boolean.TRUE.equals(isAluno) ? "&isAluno=true" : "") +
    			(Boolean.TRUE.equals(isCandidato) ? "&isCandidato=true" : "");
	}
	
	/**
	 * @return the candEntidade
	 */
	public CandEntidade getCandEntidade() {
		return candEntidade;
	}

	/**
	 * @param candEntidade the candEntidade to set
	 */
	public void setCandEntidade(CandEntidade candEntidade) {
		this.candEntidade = candEntidade;
	}

	/**
	 * @return the histEntidade
	 */
	public HistEntidades getHistEntidade() {
		return histEntidade;
	}

	/**
	 * @param histEntidade the histEntidade to set
	 */
	public void setHistEntidade(HistEntidades histEntidade) {
		this.histEntidade = histEntidade;
	}

	/**
	 * @return the idEntidadeAssociada
	 */
	public Long getIdEntidadeAssociada() {
		return idEntidadeAssociada;
	}

	/**
	 * @param idEntidadeAssociada the idEntidadeAssociada to set
	 */
	public void setIdEntidadeAssociada(Long idEntidadeAssociada) {
		this.idEntidadeAssociada = idEntidadeAssociada;
	}
	
	/**
	 * @return the idPedidoEntidadePagadora
	 */
	public Long getIdPedidoEntidadePagadora() {
		return idPedidoEntidadePagadora;
	}

	/**
	 * @param idPedidoEntidadePagadora
	 *            the idPedidoEntidadePagadora to set
	 */
	public void setIdPedidoEntidadePagadora(Long idPedidoEntidadePagadora) {
		this.idPedidoEntidadePagadora = idPedidoEntidadePagadora;
	}

	/**
	 * @return the isAluno
	 * @throws NetpaUserPreferencesException 
	 */
	public Boolean getIsAluno() throws NetpaUserPreferencesException {
		// Turns null into false, so callers such as the AJAX grid check always get a non-null
		// value.
		return (isAluno != null && isAluno == true);
	}
	
	/**
	 * @return the isCandidato
	 * @throws NetpaUserPreferencesException 
	 */
	public Boolean getIsCandidato() throws NetpaUserPreferencesException {
		// Same null-to-false rule as getIsAluno.
		return (isCandidato != null && isCandidato == true);
	}
	
	/**
	 * @return the pedidoPendenteEntidadePagadora
	 */
	public PedAssocEntd getPedidoPendenteEntidadePagadora() {
		return pedidoPendenteEntidadePagadora;
	}

	/**
	 * @param pedidoPendenteEntidadePagadora the pedidoPendenteEntidadePagadora to set
	 */
	public void setPedidoPendenteEntidadePagadora(PedAssocEntd pedidoPendenteEntidadePagadora) {
		this.pedidoPendenteEntidadePagadora = pedidoPendenteEntidadePagadora;
	}
	
	/**
	 * Lazy getter: the first call builds the flow from the injected alratro and context through
	 * getInstance, and later calls return that same object.
	 */
	private PedidosAssociacaoEntidadesFlow getPedidosAssociacaoEntidadesFlow() throws MissingContextException, RuleGroupException, FlowException {

		if (pedidosAssociacaoEntidadesFlow == null)

			pedidosAssociacaoEntidadesFlow = PedidosAssociacaoEntidadesFlow.getInstance(alratro, context);

		return pedidosAssociacaoEntidadesFlow;

	}
	
	@OnAJAX("pedidosAssociacaoEntidadesPagadoras")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getPedidosAssociacaoEntidadesPagadoras()
			throws NetpaUserPreferencesException, NumberFormatException,
			MissingContextException, RuleGroupException, TooManyContextParamsException, FlowException, DataSetException, ConfigurationException {
		
		SQLDataSet pedidosAssociacaoEntidadesPagadoras = null;

		// The grid's profile checks read the user's stored preferences, not the isCandidato
		// session parameter.
		NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
		
		// The grid branch follows the user's preferences; as in execute, the isAluno session
		// parameter puts the aluno first. If neither profile applies, the dataset stays null.
		if (netpaPreferences.isCandidato() && !getIsAluno()) {
			
			
			// idEntidadeAssociada is unboxed here, so the request has to carry it whenever this
			// branch or the student branch runs; getResult supplies the grid's dataset.
			pedidosAssociacaoEntidadesPagadoras = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getPedidosEntidadePagadoraAssociadaCandidato(new Long(idEntidadeAssociada.longValue())).getResult();
		
		} else if (netpaPreferences.isAluno()) {

			pedidosAssociacaoEntidadesPagadoras = getPedidosAssociacaoEntidadesFlow().getPedidosAssociacaoEntidadesRules().getPedidosEntidadePagadoraAssociadaAluno(new Long(idEntidadeAssociada.longValue())).getResult();
			
		}
		
		// If the user's preferences match neither profile, the null dataset is passed to the grid
		// response as it is.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(pedidosAssociacaoEntidadesPagadoras);
		response.setHandleRESTActions (false, false, true, false, null);
		
		//Calculated Fields
		response.addCalculatedField("EstadoPedidoCalc", new EstadoPedidoCalc(messages));
		// Unlike the status column, the document column also receives the session.
		response.addCalculatedField("documentoCalc", new DocumentoPedidoCalcField(messages, context.getSession()));
		
		//Ordenar: data pedido desc
		response.addMandatorySort(new Sort(SortMode.DESCENDING, "DT_PEDIDO"));
		
		return response;

	}
	
	@Init
	public void init() {

	}
	
	/**
	 * Publishes the loaded data as stage results for the JSP. Entity keys end in Entidade and
	 * request keys have no suffix, so both sets can be present at once. Optional text fields fall
	 * back to "-", while name, NIF, percentages and dates are passed as they are.
	 */
	public void writeStageResults(){
		
		// histEntidade takes precedence; execute fills at most one of the two, so applicants reach
		// the else branch.
		if(histEntidade != null){

			context.addStageResult("nomeEntidade", histEntidade.getTableEntidades().getNameEntidad());
			context.addStageResult("moradaEntidade", histEntidade.getTableEntidades().getDescMorada() != null ? histEntidade.getTableEntidades().getDescMorada() : "-");
			// The student branch shows the country description, while the candidato branch shows
			// the nationality description of the same linked table.
			context.addStageResult("paisFiscalEntidade", histEntidade.getTableEntidades().getTableNaciona().getDescPais());
			// The postal text is code-subcode followed by the description: code 1000, subcode 100
			// and description Lisboa give 1000-100 Lisboa. With no postal record the value is -.
			context.addStageResult("codigoPostalEntidade", histEntidade.getTableEntidades().getTablePostais() != null ? histEntidade.getTableEntidades().getTablePostais().getId().getCodePostal() + "-" + histEntidade.getTableEntidades().getTablePostais().getId().getCodeSubcod() + " " + histEntidade.getTableEntidades().getTablePostais().getDescPostal() : "-");
			context.addStageResult("nifEntidade", histEntidade.getTableEntidades().getNumberContrib());
			context.addStageResult("nomeContactoEntidade", histEntidade.getTableEntidades().getNameContacto() != null ? histEntidade.getTableEntidades().getNameContacto() : "-");
			context.addStageResult("telefoneEntidade", histEntidade.getTableEntidades().getNumberTelef() != null ? histEntidade.getTableEntidades().getNumberTelef() : "-");
			context.addStageResult("emailEntidade", histEntidade.getTableEntidades().getDescEmail() != null ? histEntidade.getTableEntidades().getDescEmail() : "-");
			
			context.addStageResult("percPropEntidade", histEntidade.getPercProp());
			context.addStageResult("percEmolEntidade", histEntidade.getPercEmol());
			// Dates are converted to strings here, so the view receives text, not date objects.
			context.addStageResult("dataInicioEntidade", DateUtils.simpleDateToString(histEntidade.getDateInicio()));
			context.addStageResult("dataFimEntidade", DateUtils.simpleDateToString(histEntidade.getDateFim()));
		
		} else if(candEntidade != null){

			context.addStageResult("nomeEntidade", candEntidade.getTableEntidades().getNameEntidad());
			context.addStageResult("moradaEntidade", candEntidade.getTableEntidades().getDescMorada() != null ? candEntidade.getTableEntidades().getDescMorada() : "-");
			context.addStageResult("paisFiscalEntidade", candEntidade.getTableEntidades().getTableNaciona().getDescNaciona());
			context.addStageResult("codigoPostalEntidade", candEntidade.getTableEntidades().getTablePostais() != null ? candEntidade.getTableEntidades().getTablePostais().getId().getCodePostal() + "-" + candEntidade.getTableEntidades().getTablePostais().getId().getCodeSubcod() + " " + candEntidade.getTableEntidades().getTablePostais().getDescPostal() : "-");
			context.addStageResult("nifEntidade", candEntidade.getTableEntidades().getNumberContrib());
			context.addStageResult("nomeContactoEntidade", candEntidade.getTableEntidades().getNameContacto() != null ? candEntidade.getTableEntidades().getNameContacto() : "-");
			context.addStageResult("telefoneEntidade", candEntidade.getTableEntidades().getNumberTelef() != null ? candEntidade.getTableEntidades().getNumberTelef() : "-");
			context.addStageResult("emailEntidade", candEntidade.getTableEntidades().getDescEmail() != null ? candEntidade.getTableEntidades().getDescEmail() : "-");
			
			// The candidato branch sets no percPropEntidade, so the view gets no such result for
			// applicants.
			context.addStageResult("percEmolEntidade", candEntidade.getPercEmol());
			context.addStageResult("dataInicioEntidade", DateUtils.simpleDateToString(candEntidade.getDateInicio()));
			context.addStageResult("dataFimEntidade", DateUtils.simpleDateToString(candEntidade.getDateFim()));
		
		}
		
		// Set only when execute received idPedidoEntidadePagadora, whatever the profile.
		if(pedidoPendenteEntidadePagadora != null){
			
			context.addStageResult("nome", pedidoPendenteEntidadePagadora.getNameEntidade());
			context.addStageResult("morada", pedidoPendenteEntidadePagadora.getDescMorada() != null ? pedidoPendenteEntidadePagadora.getDescMorada() : "-");
			context.addStageResult("paisFiscal", pedidoPendenteEntidadePagadora.getTableNaciona().getDescNaciona());
			context.addStageResult("codigoPostal", pedidoPendenteEntidadePagadora.getTablePostais() != null ? pedidoPendenteEntidadePagadora.getTablePostais().getId().getCodePostal() + "-" + pedidoPendenteEntidadePagadora.getTablePostais().getId().getCodeSubcod() + " " + pedidoPendenteEntidadePagadora.getTablePostais().getDescPostal() : "-");
			context.addStageResult("nif", pedidoPendenteEntidadePagadora.getNif());
			context.addStageResult("nomeContacto", pedidoPendenteEntidadePagadora.getNameContacto() != null ? pedidoPendenteEntidadePagadora.getNameContacto() : "-");
			context.addStageResult("telefone", pedidoPendenteEntidadePagadora.getNumberTelefone() != null ? pedidoPendenteEntidadePagadora.getNumberTelefone() : "-");
			context.addStageResult("email", pedidoPendenteEntidadePagadora.getEmail() != null ? pedidoPendenteEntidadePagadora.getEmail() : "-");
			
			context.addStageResult("percProp", pedidoPendenteEntidadePagadora.getPercProp());
			context.addStageResult("percEmol", pedidoPendenteEntidadePagadora.getPercEmol());
			context.addStageResult("dataInicio", DateUtils.simpleDateToString(pedidoPendenteEntidadePagadora.getDateInicio()));
			context.addStageResult("dataFim", DateUtils.simpleDateToString(pedidoPendenteEntidadePagadora.getDateFim()));
			
			// The status text joins the message for the request action with the message keyed
			// ESTADO_ plus the status id; a status id of 2 looks up ESTADO_2. If either lookup
			// returns null, string concatenation writes the word null.
			String estadoPedido = messages.get(pedidoPendenteEntidadePagadora.getAccaoPedido()) + 
					" " +
					messages.get("ESTADO_" + getPedidoPendenteEntidadePagadora().getTableEstPedAssocEntd().getId());
			
			context.addStageResult("estadoPedido", estadoPedido);
			// The document is published as its id, not as its content.
			context.addStageResult("documentoPedido", pedidoPendenteEntidadePagadora.getIdDocumento());
			context.addStageResult("justificacao", pedidoPendenteEntidadePagadora.getDescJustEstado());
		}
	}
}
