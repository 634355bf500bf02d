// Stand-in for the SIBS SPG MB WAY gateway configuration.
package pt.bratevex.dif.ecommerce.impl.spg.mbway;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SPG/MBWAY")
public class SPG_MBWAYConfigurations {

	@ConfigIgnore
	public static SPG_MBWAYConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SPG_MBWAYConfigurations.class, idInstituicaoFinanceira);
	}
}
