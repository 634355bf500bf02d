// Stand-in for the module rules' payment plan of an account.
package pt.bratevex.alratro.model.rules.cxa;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class PlanoPagamentos {

	private final Long idPlanoPagamentos;

	public PlanoPagamentos(Long idPlanoPagamentos) {
		this.idPlanoPagamentos = idPlanoPagamentos;
	}

	public Long getIdPlanoPagamentos() {
		return idPlanoPagamentos;
	}

	/** The account items the plan pays, by item number: the instalment each is paid in. */
	public Map<String, Long> getPrestacoesItemCC() {
		Map<String, Long> items = new TreeMap<String, Long>();
		for (Object row : HibernateUtil.getSession().createSQLQuery("SELECT ITEM_CONTA, ID_PPAGTO_PREST FROM PLANO_PAGTO_ITEM WHERE ID_PLANO_PAGTO = ?")
		        .setParameter(0, idPlanoPagamentos).list())
			items.put(((Object[]) row)[0].toString(), ((Object[]) row)[1] == null ? null : ((Number) ((Object[]) row)[1]).longValue());
		return items;
	}
}
