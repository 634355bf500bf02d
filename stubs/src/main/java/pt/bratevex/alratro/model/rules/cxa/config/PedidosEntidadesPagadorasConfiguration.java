// Stand-in for the module rules' paying-entity requests configuration.
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

@ConfigID("CXA")
@ConfigSectionID("PedidosEntidadesPagadoras")
public class PedidosEntidadesPagadorasConfiguration {

	private Boolean permiteAssociacaoEntidadesPagadoras;

	@ConfigIgnore
	public static PedidosEntidadesPagadorasConfiguration getInstance() throws ConfigurationException {
		return ConfigurationInstances.get(PedidosEntidadesPagadorasConfiguration.class, null);
	}

	@ConfigDefault("false")
	public Boolean getPermiteAssociacaoEntidadesPagadoras() {
		return permiteAssociacaoEntidadesPagadoras;
	}

	public void setPermiteAssociacaoEntidadesPagadoras(Boolean permiteAssociacaoEntidadesPagadoras) {
		this.permiteAssociacaoEntidadesPagadoras = permiteAssociacaoEntidadesPagadoras;
	}
}
