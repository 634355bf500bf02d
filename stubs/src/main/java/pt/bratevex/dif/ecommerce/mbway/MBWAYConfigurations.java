// Stand-in for the MB WAY gateway configuration.
package pt.bratevex.dif.ecommerce.mbway;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/MBWAY")
public class MBWAYConfigurations {

	@ConfigIgnore
	public static MBWAYConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(MBWAYConfigurations.class, idInstituicaoFinanceira);
	}
}
