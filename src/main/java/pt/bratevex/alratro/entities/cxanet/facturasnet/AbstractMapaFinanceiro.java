package pt.bratevex.alratro.entities.cxanet.facturasnet;

import java.util.List;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.TableTippag;

/**
 * Base of the financial maps: the session-scoped filters of the map's form (financial institution
 * and period) and the payment types the maps by payment type show as columns.
 */
public abstract class AbstractMapaFinanceiro {

	/**
	 * Period selector: "1M", "3M", "1A" or "E"; the dependent rule ties the two date fields to the
	 * "E" choice.
	 */
	@Parameter(linkToForm = "filtrosMapaFinanceiro", scope = ParameterScope.SESSION, preventSQLInjection = true)
	@Rule(ruleId = "dependent", parameters = "filtroDataInicio,filtroDataFim", value = "E")
	protected String filtroData;

	/**
	 * End of the "E" period. It is required only when filtroData is "E", through the dependent
	 * rule on filtroData.
	 */
	@Parameter(linkToForm = "filtrosMapaFinanceiro", scope = ParameterScope.SESSION, constraints = "date")
	protected String filtroDataFim;

	@Parameter(linkToForm = "filtrosMapaFinanceiro", scope = ParameterScope.SESSION, constraints = "date")
	protected String filtroDataInicio;

	/**
	 * Session-scoped like the other filters, so the value chosen in the form still holds when the
	 * grid is requested separately.
	 */
	@Parameter(linkToForm = "filtrosMapaFinanceiro", scope = ParameterScope.SESSION)
	protected Long filtroIFinanceira;

	@InjectALRATRO
	protected ISIGESInstance alratro;

	/**
	 * Defaults the period filter to one month each time the stage runs.
	 */
	@Execute
	public void execute() {

		// The field is session-scoped, so this assignment replaces a period kept from an earlier
		// request in the same session.
		filtroData = "1M";

	}

	/**
	 * The payment types, by code, so the columns keep the same order on every call.
	 */
	public List<TableTippag> getTiposPagamentos() throws DataSetException {

		// The query runs on every call. Nothing is cached here, so a new payment type shows up as
		// a column on the next call.
		return alratro.getCXA().getTableTippagDataSet().query().sortBy("codeTippag").asList();
	}
}
