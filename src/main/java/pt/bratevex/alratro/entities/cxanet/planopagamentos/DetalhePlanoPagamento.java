/*
 * Backs the page that shows one payment plan of the signed-in student: its instalments, the
 * account items of one instalment, its state with the matching date, and a PDF of the plan. The
 * plan and instalment ids arrive as request parameters, and fromStage is kept in the session to
 * choose the return link. getPlanoPagamentos loads the plan once and discards it when it is not on
 * the student's account. The grids return null when it yields null for a given plan id, and the
 * PDF handler reads the plan from it too.
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields.ItemsCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;
import pt.bratevex.alratro.model.data.cxa.PlanoPagtoPrest;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosConstants;
import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosRules;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.reporting.ReportExportFormat;

@StageDefinition(name = "Detalhe do Plano de Pagamentos", service = "PlanoPagamentosService")

@View(target = "cxanet/plano_pagamentos/detalhe_plano_pagamentos.jsp")
@Callback(CallbackType.OFF)
public class DetalhePlanoPagamento {

    @Context
    protected IDIFContext context;

    /**
     * Session scope lets the calling page's name outlive the request that set it, so getBackUrl
     * can still use it on later requests of this stage.
     */
    @Parameter(scope = ParameterScope.SESSION)
    protected String fromStage;
    
	@Parameter
	protected Long idPlanoPagamento;
	
	@Parameter
	protected Long idPlanoPrestacao;

    @InjectMessages
    protected Map<String, String>	messages;	
	
    @InjectALRATRO
    protected ISIGESInstance alratro;
    
    @InjectAluno
    AlunoUser aluno;
    
    /**
     * Both fields are lazy caches that the two getters below fill on first use; until then they
     * hold null.
     */
    PlanoPagamentosRules planoPagamentoRules;
    
    PlanoPagto planoPagamentos;

    public AlunoUser getAluno() {
    	return aluno;
    }
    
     /**
      * Two known caller names map to fixed task URLs. Any other non-empty name returns to that
      * stage, e.g. "Foo" gives "page?stage=Foo". An empty or null name returns to the plan list,
      * "page?stage=ConsultaPlanoPagamentos".
      */
     public String getBackUrl() {
		if (StringUtils.isNotEmpty(fromStage)) {
			if ("Propinas".equals(fromStage)) {
				return "DIFTasks?_PR_=1&_AP_=9&_MD_=1&_SR_=173&_ST_=1";
			} else if ("Referencias".equals(fromStage)) {
				return "DIFTasks?_PR_=1&_AP_=9&_MD_=1&_SR_=200&_ST_=1";
			} else {
				return "page?stage=" + fromStage;
			}
		} else {
			return "page?stage=" + ConsultaPlanoPagamentos.class.getSimpleName();
		}
	}
    
    /**
     * Picks the date that matches the plan's current state and wraps it in parentheses, e.g. an
     * active plan gives "(" plus its activation date plus ")". A proposed plan uses its
     * registration date, and a state not listed here gives an empty string. It expects
     * getPlanoPagamentos to return a plan.
     */
    public String getDataEstado() throws Exception{
		String dataEstado = "";
    	if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_ACTIVO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateActivo()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_INCUMPRIMENTO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateIncumprimento()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_CONCLUIDO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateConcluido()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_CANCELADO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateCancelado()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_EXPIRADO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateExpirado()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_PROPOSTO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateRegisto()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_REJEITADO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateRejeitado()) + ")";
		} else if (getPlanoPagamentos().getEstado().equals(PlanoPagamentosConstants.ESTADO_SUBSTITUIDO)) {
			dataEstado = "(" + DateUtils.simpleDateToString(getPlanoPagamentos().getDateSubstituido()) + ")";
		}
		return dataEstado;
    }
    
    public String getDescEstado() throws Exception {
    	// The message key is "estado" followed by the state code, so a state X is looked up as
    	// "estadoX"; a missing key yields null from the map.
    	return messages.get("estado" + getPlanoPagamentos().getEstado());
    }
    
    public String getDescMoedaSigla() throws Exception {
		return CXARules.getInstance(alratro).getDescMoedaSigla();
	}
    
    public Long getIdPlanoPagamento() {
		return idPlanoPagamento;
	}

	public void setIdPlanoPagamento(Long idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
    
	/**
	 * The grid is set up before the guard, but null is returned unless both ids are present and
	 * the plan belongs to the student.
	 */
	@OnAJAX("itemsPrestacao")
	public JSONResponseDataSetGrid<Itemscc> getItemsPrestacao() throws Exception
	{
		
		JSONResponseDataSetGrid<Itemscc> response = new JSONResponseDataSetGrid<Itemscc>(this.alratro.getCXA().getItemsccDataSet());

        // These are the columns sent to the grid: item number, item description, instalment value
        // and plan item value. The last two are reached through the plan item joins added below.
        String[] fields = { Itemscc.FK().id().ITEMCONTA(), "descItem", 
        		Itemscc.FK().planoPagtoItems().planoPagtoPrest().VLPRESTACAO(),
        		Itemscc.FK().planoPagtoItems().VALOR() };
		
		response.setFields(fields);
		
		response.addJoin(Itemscc.FK().planoPagtoItems(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Itemscc.FK().planoPagtoItems().planoPagtoPrest(), JoinType.LEFT_OUTER_JOIN);
		response.addJoin(Itemscc.FK().tableMoedas(), JoinType.LEFT_OUTER_JOIN);
		response.addDefaultSort(new Sort(SortMode.ASCENDING, Itemscc.FK().id().ITEMCONTA()));
		
		if (idPlanoPagamento == null 
				|| idPlanoPrestacao == null || getPlanoPagamentos() == null) {
			return null;
		} else {
			response.addFilter(new Filter(Itemscc.FK().planoPagtoItems().planoPagto().ID(), FilterType.EQUALS, idPlanoPagamento.toString()));
			response.addFilter(new Filter(Itemscc.FK().planoPagtoItems().planoPagtoPrest().ID(), FilterType.EQUALS, idPlanoPrestacao.toString()));
		
			// VALOR is a scalar subquery. The plan and instalment ids are written into its text,
			// while {nrConta} and {itemConta} are bound per row to the fields given after them in
			// the array, which is read as name and field pairs. The subquery passes the value and
			// its currency code to MANU_CXA.DESC_MOEDA_CONV_REF and reads the result as a string.
			StringBuffer cmpValor = new StringBuffer();
			
			cmpValor.append("(SELECT MANU_CXA.DESC_MOEDA_CONV_REF(VALOR, CD_MOEDA)\n");
			cmpValor.append("FROM   PLANO_PAGTO_ITEM\n");
			cmpValor.append("WHERE  ID_PLANO_PAGTO  = " + idPlanoPagamento + "\n");
			cmpValor.append("AND    ID_PPAGTO_PREST = " + idPlanoPrestacao + "\n");
			cmpValor.append("AND    NR_CONTA        = {nrConta}\n");
			cmpValor.append("AND    ITEM_CONTA      = {itemConta})\n");
			
			response.addSQLExpressionField("VALOR", cmpValor.toString(), StandardBasicTypes.STRING, 
				new String[] {
					"nrConta", Itemscc.FK().id().NUMBERCONTA(), 
					"itemConta", Itemscc.FK().id().ITEMCONTA()
				}
			);
			
			return response;
		}
	}
	
	/**
	 * Loads the plan by id on the first call and keeps it. A plan on another account is replaced
	 * by null, and so is any plan when the student has no current account. Because the cache then
	 * stays null, each later call reloads the plan and rejects it again.
	 */
	public PlanoPagto getPlanoPagamentos() throws Exception{
		if (planoPagamentos == null){
			planoPagamentos = getPlanoPagamentosRulesRules().getPlanoPagamentos(idPlanoPagamento);
			// only a plan of the signed-in student's account
			if (planoPagamentos != null && (aluno.getContasCorrente() == null
					|| !aluno.getContasCorrente().getNumberConta().equals(planoPagamentos.getContascorrentes().getNumberConta()))) {
				planoPagamentos = null;
			}
		}
		return planoPagamentos;
	}
	
	
	/**
	 * Fetches the rules object once per stage instance and reuses it afterwards.
	 */
	public PlanoPagamentosRules getPlanoPagamentosRulesRules() throws Exception{
		if (planoPagamentoRules == null){
			planoPagamentoRules = PlanoPagamentosRules.getInstance(alratro);
		}
		return planoPagamentoRules;
	}
	
	@OnAJAX("prestacoes")
	public JSONResponseDataSetGrid getPrestacoes() throws Exception {  
		
		// A plan id that getPlanoPagamentos rejects, because the plan is missing or is not the
		// student's, ends the request with null.
		if (idPlanoPagamento != null && getPlanoPagamentos() == null) {
			return null;
		}

		JSONResponseDataSetGrid<PlanoPagtoPrest> response = new JSONResponseDataSetGrid<PlanoPagtoPrest>(PlanoPagtoPrest.getDataSetInstance());
		
		response.addJoin(PlanoPagtoPrest.FK().planoPagto(), JoinType.NORMAL);
		response.addJoin(PlanoPagtoPrest.FK().planoPagto().contascorrentes(), JoinType.NORMAL);
		response.addJoin(PlanoPagtoPrest.FK().tableMoedas(), JoinType.NORMAL);

		response.addFields(PlanoPagtoPrest.Fields.values());
		response.addField(PlanoPagtoPrest.FK().planoPagto().ID());
		
		// Placeholders are given as name and field pairs, e.g. "idPrestacao" is bound to the
		// instalment's id. The debt column subtracts the amount paid on the instalment from its
		// value, e.g. a value of 100 with 40 paid passes 60 and the currency code to
		// DESC_MOEDA_CONV_REF.
		response.addSQLExpressionField("DS_VALOR_DIVIDA","MANU_CXA.DESC_MOEDA_CONV_REF({vlPrestacao} - MANU_CXA.VALOR_PAGO_PPAGTO_PREST({idPrestacao}, {moeda}), {moeda})",
				StandardBasicTypes.STRING, 
				new String[]{"vlPrestacao","vlPrestacao", "idPrestacao", "id", "moeda", PlanoPagtoPrest.FK().tableMoedas().CODEMOEDA(), "moeda", PlanoPagtoPrest.FK().tableMoedas().CODEMOEDA()});
		
		response.addSQLExpressionField("DS_VL_PRESTACAO","MANU_CXA.DESC_MOEDA_CONV_REF({vlPrestacao}, {moeda})",
				StandardBasicTypes.STRING, 
				new String[]{"vlPrestacao","vlPrestacao", "moeda", PlanoPagtoPrest.FK().tableMoedas().CODEMOEDA()});
		
		// MAX keeps the subquery to one value when several items of the instalment carry a
		// financial institution id; with no such items it yields null.
		StringBuffer cmpIFinanceira = new StringBuffer();
		cmpIFinanceira.append("(SELECT MAX(I.ID_IFINANCEIRA)\n");
		cmpIFinanceira.append(" FROM   PLANO_PAGTO_ITEM PI, ITEMSCC I\n");
		cmpIFinanceira.append(" WHERE  I.NR_CONTA         = PI.NR_CONTA\n");
		cmpIFinanceira.append(" AND    I.ITEM_CONTA       = PI.ITEM_CONTA\n");
		cmpIFinanceira.append(" AND    PI.ID_PPAGTO_PREST = {idPrestacao})\n");
		response.addSQLExpressionField("ID_IFINANCEIRA", cmpIFinanceira.toString(), StandardBasicTypes.LONG, 
				new String[]{"idPrestacao", "id"});				
		
		// ENTIDADE and REF_MB read the instalment's REFERENCIAS row in state 'A'. Each subquery is
		// scalar, so more than one such row for an instalment makes the database raise an error,
		// and no row gives null.
		StringBuffer cmpEntidade = new StringBuffer();
		cmpEntidade.append("(SELECT R.ENTIDADE\n");
		cmpEntidade.append(" FROM   REFERENCIAS R\n");
		cmpEntidade.append(" WHERE  R.ID_PPAGTO_PREST = {idPrestacao}\n");
		cmpEntidade.append(" AND    R.CD_ESTADO       = 'A')\n");
		response.addSQLExpressionField("ENTIDADE", cmpEntidade.toString(), StandardBasicTypes.STRING, 
				new String[]{"idPrestacao", "id"});		

		StringBuffer cmpRefMB = new StringBuffer();
		cmpRefMB.append("(SELECT R.REFERENCIA_FMT\n");
		cmpRefMB.append(" FROM   REFERENCIAS R\n");
		cmpRefMB.append(" WHERE  R.ID_PPAGTO_PREST = {idPrestacao}\n");
		cmpRefMB.append(" AND    R.CD_ESTADO       = 'A')\n");
		response.addSQLExpressionField("REF_MB", cmpRefMB.toString(), StandardBasicTypes.STRING, 
				new String[]{"idPrestacao", "id"});		
		
		response.addCalculatedField("itemsCalc", new ItemsCalc(messages));

		// Rows are limited to the plan's instalments and ordered by plan id, then by instalment
		// number.
		response.addFilter(new Filter(PlanoPagtoPrest.FK().planoPagto().ID(), FilterType.EQUALS, String.valueOf(idPlanoPagamento)));
		response.sortBy(PlanoPagtoPrest.FK().planoPagto().ID());
		response.sortBy(PlanoPagtoPrest.Fields.NUMBERPRESTACAO);

	    return response;

	}

    @OnDocument("imprimeDetalhePlanoPagamento")
	protected IDocumentResponse imprimeDetalheRequerimento() throws Exception {

		// Builds the plan PDF. The report parameters come from the plan and the student, and the
		// template path comes from configuration. The report is filled through the JDBC connection
		// of the plan dataset's session.
		DocumentResponseReportImpl documentResponse = new DocumentResponseReportImpl("detalhePlanoPagamento", ReportExportFormat.PDF);
	 	
		// A transaction is opened only when none is active on this session, and only then is it
		// committed or rolled back here, so an outer transaction is left for its owner to finish.
		boolean wasActive = alratro.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().isActive();
		if (!wasActive) {
			alratro.getDocumentos().getPedidoRequisicoesDataSet().getSession().beginTransaction();
		}			
		try {									
			
			// If the plan is not the student's, this is null and the first property read below
			// throws, which takes the rollback path.
			PlanoPagto planoPagamento = getPlanoPagamentos();
			
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("contaCorrente", aluno.getContasCorrente().getNumberConta() + "");
			props.put("nrPlano", planoPagamento.getNumberPlano() + "");
			props.put("nrPrestacoes", planoPagamento.getNumberPrestacoes() + "");
			props.put("nome", "[" + aluno.getAluno().getId().getCodeAluno() + "] " + aluno.getAluno().getIndividuo().getNome());
			// The currency is the plan's own symbol, else the configured symbol, else "Eur";
			// getInstance is called twice on the fallback path.
			props.put("valorTotal", planoPagamento.getVlTotal() + " " + (planoPagamento.getTableMoedas()!=null?planoPagamento.getTableMoedas().getDescSigla():CXARules.getInstance(alratro).getDescMoedaSigla()!=null?CXARules.getInstance(alratro).getDescMoedaSigla():"Eur"));
			props.put("estado", messages.get("estado" + getPlanoPagamentos().getEstado()) + " " + getDataEstado());
			props.put("desconto", planoPagamento.getPercDesconto() + "%");
			props.put("dataRegisto", planoPagamento.getDateRegisto() + "");
			props.put("ID_PLANO_PAGTO", planoPagamento.getId() + "");
			
			try {
				
				documentResponse.getReport().setTemplatePath(CXAConfiguration.getInstance().getDetalhePlanoPagamentoPDFTemplatePath());
				documentResponse.getReport().setParameters(props);
				documentResponse.getReport().compileReport();
				documentResponse.getReport().fillReportFromConnection(this.alratro.getCXA().getPlanoPagtoDataSet().getSession().connection());
				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				documentResponse.writeData(outputStream);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
				// Rethrowing lets the outer handler roll back the transaction this method may have
				// opened.
				throw e;
			}
			
			if (!wasActive){
				this.alratro.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().commit();
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			
			if (!wasActive) {
				this.alratro.getDocumentos().getPedidoRequisicoesDataSet().getSession().getTransaction().rollback();
			}
			throw e;
		}
		return documentResponse;
	}     
}
