// Stand-in for the payment plan rules.
package pt.bratevex.alratro.model.rules.cxa;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;

public class PlanoPagamentosRules {

	private final ISIGESInstance alratro;

	private PlanoPagamentosRules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static PlanoPagamentosRules getInstance(ISIGESInstance alratro) {
		return new PlanoPagamentosRules(alratro);
	}

	/** The account's plan in force (active or in default; the latest one), or null when it has none. */
	public PlanoPagamentos getPlanoPagamentosInformationObject(Long numberConta, IDIFSession session) throws DataSetException {
		Query<PlanoPagto> query = alratro.getCXA().getPlanoPagtoDataSet().query();
		query.equals(PlanoPagto.FK().contascorrentes().NUMBERCONTA(), String.valueOf(numberConta));
		query.addFilter(new Filter(PlanoPagto.Fields.ESTADO.toString(), FilterType.IN,
		        PlanoPagamentosConstants.ESTADO_ACTIVO + "," + PlanoPagamentosConstants.ESTADO_INCUMPRIMENTO));
		query.sortBy(PlanoPagto.Fields.ID.toString(), SortMode.DESCENDING);
		PlanoPagto plano = query.singleValue();
		return plano == null ? null : new PlanoPagamentos(plano.getId());
	}

	/** The plan with that id, or null. */
	public PlanoPagto getPlanoPagamentos(Long idPlanoPagamento) throws DataSetException {
		return idPlanoPagamento == null ? null : alratro.getCXA().getPlanoPagtoDataSet().get(idPlanoPagamento.toString());
	}
}
