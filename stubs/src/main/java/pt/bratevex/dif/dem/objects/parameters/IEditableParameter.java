// Stand-in for the framework's parameter whose definition a stage may change for the request.
package pt.bratevex.dif.dem.objects.parameters;

public interface IEditableParameter {

	void setRequired(boolean required);
}
