// Stand-in for the framework's parameter errors of a request, by parameter id.
package pt.bratevex.dif.dem.objects.parameters.errors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParameterErrors {

	private final Map<String, List<ParameterError>> errors = new LinkedHashMap<String, List<ParameterError>>();

	public void addParameterError(String parameterId, ParameterError error) {
		errors.computeIfAbsent(parameterId, id -> new ArrayList<ParameterError>()).add(error);
	}

	public void discardErrors(String parameterId) {
		errors.remove(parameterId);
	}

	public void discardErrorsOfType(ParameterErrorType type) {
		for (Iterator<List<ParameterError>> it = errors.values().iterator(); it.hasNext();) {
			List<ParameterError> list = it.next();
			list.removeIf(error -> error.getType() == type);
			if (list.isEmpty())
				it.remove();
		}
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public Map<String, List<ParameterError>> getErrors() {
		return errors;
	}
}
