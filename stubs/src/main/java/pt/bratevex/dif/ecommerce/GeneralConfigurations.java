// Stand-in for the eCommerce API's general configuration (read by the confirm page's view).
package pt.bratevex.dif.ecommerce;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/General")
public class GeneralConfigurations {

	@ConfigIgnore
	public static GeneralConfigurations getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(GeneralConfigurations.class, null);
	}
}
