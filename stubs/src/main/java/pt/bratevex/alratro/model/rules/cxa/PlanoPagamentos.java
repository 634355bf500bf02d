// Stand-in for the module rules' payment plan of an account.
package pt.bratevex.alratro.model.rules.cxa;

public class PlanoPagamentos {

	private final Long idPlanoPagamentos;

	public PlanoPagamentos(Long idPlanoPagamentos) {
		this.idPlanoPagamentos = idPlanoPagamentos;
	}

	public Long getIdPlanoPagamentos() {
		return idPlanoPagamentos;
	}
}
