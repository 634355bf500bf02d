// Stand-in for the payment plan rules.
package pt.bratevex.alratro.model.rules.cxa;

public class PlanoPagamentosRules {
}
