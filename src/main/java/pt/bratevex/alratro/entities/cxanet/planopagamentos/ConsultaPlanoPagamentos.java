/*
 * Backs the page that lists the signed-in student's payment plans. The framework injects the
 * context, the message map, the instance handle and the student before any handler runs. execute
 * and init do nothing, so all the work happens when the grid asks for the planosPagamento AJAX
 * data. That handler builds a grid over the plan dataset, restricted to the student's current
 * account. It also adds display columns that are computed per row from the messages and the
 * configured currency.
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos;

import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields.DetalhePlanoPagamentosCalcField;
import pt.bratevex.alratro.entities.cxanet.planopagamentos.calcfields.EstadoPlanoPagCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;
import pt.bratevex.alratro.model.rules.cxa.CXARules;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;

@StageDefinition(name = "Consulta de Plano de Pagamentos", service = "PlanoPagamentosService")

@View(target = "cxanet/plano_pagamentos/consulta_plano_pagamentos.jsp")
public class ConsultaPlanoPagamentos {

    @Context
    protected IDIFContext context;

    @InjectMessages
    protected Map<String, String>	messages;	
	
    @InjectALRATRO
    protected ISIGESInstance alratro;
    
    @InjectAluno
    AlunoUser aluno;

	@Execute
	public void execute() {
	}

    public AlunoUser getAluno() {
    	return aluno;
    }
    
    @OnAJAX("planosPagamento")
    public JSONResponseDataSetGrid<PlanoPagto> getPlanosPagamento()
    throws HibernateException, IdentityManagerException, NetpaUserPreferencesException,
           InternalFrameworkException, ALRATROException
    {

    	// With no current account there is nothing to filter on, so the grid gets null instead of
    	// data; this check also keeps the account lookup below from running on null.
    	if (aluno.getContasCorrente() == null) {
    		return null;
    	}

        JSONResponseDataSetGrid<PlanoPagto> response = new JSONResponseDataSetGrid<PlanoPagto>(this.alratro.getCXA().getPlanoPagtoDataSet());
        // The account number is turned into text for the filter, e.g. account 1234 becomes "1234".
        response.addFilter(new Filter(PlanoPagto.FK().contascorrentes().NUMBERCONTA(), FilterType.EQUALS, aluno.getContasCorrente().getNumberConta() + ""));
        // A left outer join keeps plans that have no matching currency row.
        response.addJoin(PlanoPagto.FK().tableMoedas(), JoinType.LEFT_OUTER_JOIN);

        response.addDefaultSort(new Sort(SortMode.ASCENDING, PlanoPagto.Fields.ESTADO.toString()));
        
        response.addCalculatedField("detalheCalc", new DetalhePlanoPagamentosCalcField(messages));
        response.addCalculatedField("estadoCalc", new EstadoPlanoPagCalc(messages));
        // The total column shows the amount followed by the currency symbol. getOrderByField makes
        // sorting on this column use the stored VLTOTAL field instead of the built text.
        response.addCalculatedField("valorTotalCalc", new AbstractCalcField() {
			@Override
			public String getOrderByField() {
				return PlanoPagto.Fields.VLTOTAL.toString();
			}
			@Override
			public String getValue(Object record, String calcFieldID) {
				String valor = "";
				PlanoPagto planoPagto = (PlanoPagto) record;

				try {
					valor = (planoPagto.getVlTotal() + " " + CXARules.getInstance(alratro).getDescMoedaSigla());
				} catch (Exception e) {
					valor = planoPagto.getVlTotal() + " Eur";
				}
				
				return valor;
			}
		});
        // Each NVL column shows the named date field, or "-" when that field is null.
        response.addCalculatedField("dataAutorizacaoCalc", new NVL(PlanoPagto.Fields.DATEAUTORIZACAO.toString(), "-"));
        response.addCalculatedField("dataExpiracaoCalc", new NVL(PlanoPagto.Fields.DATEEXPIRADO.toString(), "-"));
        response.addCalculatedField("dataCanceladoCalc", new NVL(PlanoPagto.Fields.DATECANCELADO.toString(), "-"));

        return response;
    }
    
    @Init
    public void init() {
    }

}
