// Stand-in for the framework's parameters of one stage, by id.
package pt.bratevex.dif.dem.objects.parameters;

import pt.bratevex.dif.exception.objects.ParameterException;

public interface IStageParameters {

	IEditableParameter getParameter(String parameterId) throws ParameterException;
}
