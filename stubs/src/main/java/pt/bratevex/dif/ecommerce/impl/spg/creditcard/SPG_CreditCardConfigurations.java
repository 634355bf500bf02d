// Stand-in for the SIBS SPG card gateway configuration.
package pt.bratevex.dif.ecommerce.impl.spg.creditcard;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SPG/CreditCard")
public class SPG_CreditCardConfigurations {

	@ConfigIgnore
	public static SPG_CreditCardConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SPG_CreditCardConfigurations.class, idInstituicaoFinanceira);
	}
}
