// Stand-in for the module rules' constants of paying-entity requests.
package pt.bratevex.alratro.model.rules.cxa;

public class PedidosAssociacaoEntidadesConstants {

	/** What a request asks: A change, C create, E delete an association. */
	public enum ACCAO_REGISTO {
		A, C, E
	}

	/** What a grid row's action does to a request or an association. */
	public enum ACCAO_EXECUTAR {
		CANCELAR, ELIMINAR
	}

	/** States of a request (table T_EST_PED_ASSOC_ENTD). */
	public static final Long ESTADO_PENDENTE = 1L;

	public static final Long ESTADO_CANCELADO = 4L;
}
