// Stand-in for the TPA virtual (card) gateway configuration.
package pt.bratevex.dif.ecommerce.tpavirtual;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("dif2")
@ConfigSectionID("ECommerce/TPAVirtual")
public class TPAVirtualConfigurations {

	private Boolean runInIFrame;

	@ConfigIgnore
	public static TPAVirtualConfigurations getInstance(String idInstituicaoFinanceira) throws ConfigurationException {
		return ConfigurationInstances.get(TPAVirtualConfigurations.class, idInstituicaoFinanceira);
	}

	@ConfigDefault("false")
	public Boolean getRunInIFrame() {
		return runInIFrame;
	}

	public void setRunInIFrame(Boolean runInIFrame) {
		this.runInIFrame = runInIFrame;
	}
}
