// Stand-in for the module rules' constants of paying-entity requests.
package pt.bratevex.alratro.model.rules.cxa;

public class PedidosAssociacaoEntidadesConstants {
}
