// Stand-in for the student-records rules' configuration (CSE).
package pt.bratevex.alratro.model.rules.cse.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CSE")
@ConfigSectionID("General")
public class CSEConfiguration {

	private Boolean instituicaoPublica;

	@ConfigIgnore
	public static CSEConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(CSEConfiguration.class, null);
	}

	@ConfigDefault("true")
	public Boolean getInstituicaoPublica() {
		return instituicaoPublica;
	}

	public void setInstituicaoPublica(Boolean instituicaoPublica) {
		this.instituicaoPublica = instituicaoPublica;
	}
}
