// Stand-in for the Ifthenpay gateway configuration.
package pt.bratevex.dif.ecommerce.refmb.ifthenpay;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/Ifthenpay")
public class IfthenpayConfigurations {

	@ConfigIgnore
	public static IfthenpayConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(IfthenpayConfigurations.class, idInstituicaoFinanceira);
	}
}
