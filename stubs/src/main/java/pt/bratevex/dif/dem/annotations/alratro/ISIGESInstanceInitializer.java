// Stand-in for the framework's provider of the data model instance.
package pt.bratevex.dif.dem.annotations.alratro;

import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;

public interface ISIGESInstanceInitializer {

	ISIGESInstance getALRATROInstance(String instanceId) throws ALRATROException;
}
