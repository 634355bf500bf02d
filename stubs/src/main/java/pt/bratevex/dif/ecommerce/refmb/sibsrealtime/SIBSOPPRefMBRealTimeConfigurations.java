// Stand-in for the SIBS real-time MB references gateway configuration.
package pt.bratevex.dif.ecommerce.refmb.sibsrealtime;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/RefMBSIBSRealTime")
public class SIBSOPPRefMBRealTimeConfigurations {

	@ConfigIgnore
	public static SIBSOPPRefMBRealTimeConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SIBSOPPRefMBRealTimeConfigurations.class, idInstituicaoFinanceira);
	}
}
