// Stand-in for the PayPal gateway configuration.
package pt.bratevex.dif.ecommerce.paypal;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/PayPal")
public class PayPalConfigurations {

	@ConfigIgnore
	public static PayPalConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(PayPalConfigurations.class, idInstituicaoFinanceira);
	}
}
