// Stand-in for the module rules' constants of paying-entity requests.
package pt.bratevex.alratro.model.rules.cxa;

public class PedidosAssociacaoEntidadesConstants {

	/** The id of the state "pending" of a request (T_EST_PED_ASSOC_ENTD). */
	public static final Long ESTADO_PENDENTE = 1L;
}
