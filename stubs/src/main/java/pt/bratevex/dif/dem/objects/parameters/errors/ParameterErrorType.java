// Stand-in for the framework's kinds of parameter error.
package pt.bratevex.dif.dem.objects.parameters.errors;

public enum ParameterErrorType {
	MISSING, VALIDATOR, RULE, CONVERSION
}
