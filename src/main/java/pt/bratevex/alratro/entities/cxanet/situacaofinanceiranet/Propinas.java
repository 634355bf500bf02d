/*
 * Shows the propinas entries on a student's current account, grouped by academic year. The execute
 * step asks CXARules for the years that have propinas for the student's account. It then publishes
 * a "temPropinas" stage result and, when that map is not empty, preselects its first year.
 * getAnosLetivos rebuilds the same year map for the view's selector. The AJAX handler
 * getPropinasAnoLetivo loads the rows for the year held in filterCodeLetivo into a sorted grid
 * response. Every rule call goes through getCXARule, which reuses one CXARules object per stage
 * instance.
 */
package pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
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
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;

@StageDefinition(name = "Propinas", service = "SituacaoFinanceiraService")
@View(target = "cxanet/situacaofinanceira/propinas.jsp")
public class Propinas {

	@InjectAluno
	AlunoUser aluno;

	@Context
	IDIFContext context;

	@InjectALRATRO
	ISIGESInstance alratro;

	@InjectMessages
	protected Map<String, String> messages;

	/**
	 * Bound to filterForm and marked required. execute overwrites it with the first available
	 * year, and getPropinasAnoLetivo passes it to the rules as the year to load.
	 */
	@Parameter(constraints = "required", linkToForm = "filterForm")
	protected String filterCodeLetivo;
	
	/**
	 * Starts as an empty LinkedHashMap so it is never null before execute runs. execute then
	 * replaces it with whatever map the rules return.
	 */
	protected Map<String, String> anosLetivosCompropinasMap = new LinkedHashMap<String, String>();
	protected String anoLetivoSelecionado;

	private CXARules cxaRules;
	
	@Execute
	public void execute() throws IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException, ALRATROException, TooManyContextParamsException, MissingContextException, HibernateException, RuleGroupException {
		
		// The map is keyed by year code and comes from the student's current account number, as
		// built by buildAnosLetivosMapWithPropinas.
		this.anosLetivosCompropinasMap = buildAnosLetivosMapWithPropinas();
		
		// The flag is always published as the string "true" or "false", so the view never sees it
		// unset after execute.
		if(!anosLetivosCompropinasMap.isEmpty()){
			context.addStageResult("temPropinas", "true");
		}else{
			context.addStageResult("temPropinas", "false");
		}
		
		if(!anosLetivosCompropinasMap.isEmpty()){
			// Both fields take the first key in the returned map's iteration order. The view and
			// the AJAX grid therefore start on the same year. When the map is empty, both keep
			// their previous values.
			anoLetivoSelecionado = anosLetivosCompropinasMap.keySet().iterator().next();
			filterCodeLetivo = anosLetivosCompropinasMap.keySet().iterator().next();
		}
	
	}
	
	public List<Option<String>> getAnosLetivos() throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException, ALRATROException, TooManyContextParamsException, MissingContextException, RuleGroupException{
		
		// Queries the rules again instead of reusing anosLetivosCompropinasMap. The RuleResult is
		// built with success true and unwrapped at once, so mapToOptions receives the raw map.
		return Option.mapToOptions(new RuleResult<Map<String, String>>(true, buildAnosLetivosMapWithPropinas()).getResult());
		
	}
	
	private Map<String, String> buildAnosLetivosMapWithPropinas() throws DataSetException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,  ALRATROException, TooManyContextParamsException, MissingContextException, HibernateException, RuleGroupException {
		return getCXARule().buildAnosLetivosMapWithPropinasAluno(aluno.getContasCorrente().getNumberConta());
	}
	
	@OnAJAX("propinasAnoLetivo")
	public JSONResponseDataSetGrid<GenericBeanAttributes> getPropinasAnoLetivo()  throws TooManyContextParamsException, MissingContextException, HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, RuleGroupException, ALRATROException {
		
		
		aluno.getAluno().getCursos().getTablePrecos();
		
		// The grid wraps the dataset that the rules return for the selected year and the student's
		// current account number.
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(getCXARule().getSQLDataSetPropinasAnoLetivo(filterCodeLetivo, aluno.getContasCorrente().getNumberConta()).getResult());
		
		// The order here sets the columns sent to the grid. The last two names are not read from
		// the dataset; they are computed fields added below.
		String fields [] = {"Descricao", "Modalidade" , "DescModalidade", "REFMB", "ItemConta" , "DataVencimento" , "DataVencimentoFormato3", "ValorMontante", "DescValorMontante", "PctAcrescimo", "PctDesconto", "PctIva", "Prestacao", "Anulado" , "Quantidade", "Observacoes", "Facturado", "DescTipo", "Divida", "TotalValor" , "Total", "DescTotal" , "Pago", "DataUltimoRecebimento" , "Multa", "AnoLectivo" , "Tipo" , "Produto", "NumItem", "TotalPago", "DescTotalPago" , "TotalDivida" , "DsPropina", "DescTotalDivida", "DatePagamentoCalc", "DataVencimentoCalc"};
		response.setFields(fields);
		// Each calculated field applies NVL to a raw date column, with "-" as both of its other
		// arguments.
		response.addCalculatedField("DatePagamentoCalc", new NVL("Dataultimorecebimento", "-", "-"));
		response.addCalculatedField("DataVencimentoCalc", new NVL("datavencimento", "-", "-"));
		// Rows are sorted ascending by Produto and then by Descricao, in the order the sorts are
		// added.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "Produto"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING,"Descricao"));
		
		return response;
	}
	
	/**
	 * Lazily created once per stage instance from the injected ALRATRO instance and reused by every
	 * call afterwards.
	 */
	public CXARules getCXARule()throws RuleGroupException, TooManyContextParamsException, MissingContextException {
		if (this.cxaRules == null) {
			this.cxaRules = CXARules.getInstance(alratro);
		}
		return this.cxaRules;
	}
	
	
}
