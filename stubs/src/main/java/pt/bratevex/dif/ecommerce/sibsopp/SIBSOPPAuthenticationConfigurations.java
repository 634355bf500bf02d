// Stand-in for the SIBS gateway authentication configuration.
package pt.bratevex.dif.ecommerce.sibsopp;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SIBSOPPAuthentication")
public class SIBSOPPAuthenticationConfigurations {

	@ConfigIgnore
	public static SIBSOPPAuthenticationConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SIBSOPPAuthenticationConfigurations.class, idInstituicaoFinanceira);
	}
}
