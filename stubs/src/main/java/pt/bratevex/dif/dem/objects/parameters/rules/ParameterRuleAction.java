// Stand-in for the framework's action of a parameter rule on the parameters it governs.
package pt.bratevex.dif.dem.objects.parameters.rules;

public enum ParameterRuleAction {
	HIDE
}
