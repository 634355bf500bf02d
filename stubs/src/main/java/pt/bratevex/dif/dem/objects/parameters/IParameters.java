// Stand-in for the framework's parameters of a stage handed to a @CustomParameters method.
package pt.bratevex.dif.dem.objects.parameters;

public interface IParameters {

	IStageParameters getStageParameters();
}
