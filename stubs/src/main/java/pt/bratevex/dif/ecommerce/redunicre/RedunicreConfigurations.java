// Stand-in for the Redunicre gateway configuration.
package pt.bratevex.dif.ecommerce.redunicre;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/Redunicre")
public class RedunicreConfigurations {

	@ConfigIgnore
	public static RedunicreConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(RedunicreConfigurations.class, idInstituicaoFinanceira);
	}
}
