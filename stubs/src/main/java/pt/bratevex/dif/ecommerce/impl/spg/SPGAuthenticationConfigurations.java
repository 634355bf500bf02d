// Stand-in for the SIBS SPG gateway authentication configuration.
package pt.bratevex.dif.ecommerce.impl.spg;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SPGAuthentication")
public class SPGAuthenticationConfigurations {

	@ConfigIgnore
	public static SPGAuthenticationConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SPGAuthenticationConfigurations.class, idInstituicaoFinanceira);
	}
}
