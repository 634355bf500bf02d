// Stand-in for the SIBS SPG real-time MB references gateway configuration.
package pt.bratevex.dif.ecommerce.impl.spg.refmb;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SPG/RefMBRealTime")
public class SPG_RefMBRealTimeConfigurations {

	@ConfigIgnore
	public static SPG_RefMBRealTimeConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SPG_RefMBRealTimeConfigurations.class, idInstituicaoFinanceira);
	}
}
