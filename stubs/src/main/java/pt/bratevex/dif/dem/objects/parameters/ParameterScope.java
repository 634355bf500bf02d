// Stand-in for the framework's parameter scopes: a SESSION parameter keeps its last value in the user's session.
package pt.bratevex.dif.dem.objects.parameters;

public enum ParameterScope {
	REQUEST, SESSION
}
