// Stand-in for the module rules' constants of payment plans: the codes of PLANO_PAGTO.ESTADO.
package pt.bratevex.alratro.model.rules.cxa;

public class PlanoPagamentosConstants {

	public static final String ESTADO_ACTIVO = "1";

	public static final String ESTADO_INCUMPRIMENTO = "2";

	public static final String ESTADO_CONCLUIDO = "3";

	public static final String ESTADO_CANCELADO = "4";

	public static final String ESTADO_EXPIRADO = "5";

	public static final String ESTADO_PROPOSTO = "6";

	public static final String ESTADO_REJEITADO = "7";

	public static final String ESTADO_SUBSTITUIDO = "8";
}
