// Stand-in for the MB references import configuration.
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/REFMBImport")
public class REFMBImportConfigurations {

	private String securityToken;

	@ConfigIgnore
	public static REFMBImportConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(REFMBImportConfigurations.class, idInstituicaoFinanceira);
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
