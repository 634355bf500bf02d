// Stand-in for the SIBS card gateway configuration.
package pt.bratevex.dif.ecommerce.sibsopp;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/SIBSOPP")
public class SIBSOPPConfigurations {

	private String brands;

	private Boolean use3DSecure;

	@ConfigIgnore
	public static SIBSOPPConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(SIBSOPPConfigurations.class, idInstituicaoFinanceira);
	}

	@ConfigDefault("VISA")
	public String getBrands() {
		return brands;
	}

	public void setBrands(String brands) {
		this.brands = brands;
	}

	@ConfigDefault("false")
	public Boolean getUse3DSecure() {
		return use3DSecure;
	}

	public void setUse3DSecure(Boolean use3DSecure) {
		this.use3DSecure = use3DSecure;
	}
}
