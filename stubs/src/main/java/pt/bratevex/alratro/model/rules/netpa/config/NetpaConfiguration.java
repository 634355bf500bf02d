// Stand-in for the data model's general NetPA configuration.
package pt.bratevex.alratro.model.rules.netpa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("NetPA")
@ConfigSectionID("General")
public class NetpaConfiguration {

	private Boolean multiInstituicaoActiva;

	@ConfigIgnore
	public static NetpaConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(NetpaConfiguration.class, null);
	}

	@ConfigDefault("false")
	public Boolean getMultiInstituicaoActiva() {
		return multiInstituicaoActiva;
	}

	public void setMultiInstituicaoActiva(Boolean multiInstituicaoActiva) {
		this.multiInstituicaoActiva = multiInstituicaoActiva;
	}
}
