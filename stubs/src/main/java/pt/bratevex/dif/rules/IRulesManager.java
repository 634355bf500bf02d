// Stand-in for the framework's rules manager (injected by the wizard base, not called).
package pt.bratevex.dif.rules;

public interface IRulesManager {
}
