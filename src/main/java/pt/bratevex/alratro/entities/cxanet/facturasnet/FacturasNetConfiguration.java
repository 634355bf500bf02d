/*
 * Holds the FacturasNet settings, filled by the DIF configuration manager from the ID, section and
 * node path given in the class annotations. Callers share one lazily created static instance.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Configuração do FacturasNet, lida através do gestor de configurações do DIF.
 */
@ConfigID("FacturasNet")
@ConfigSectionID("Config/General")
@ConfigVirtualPathForNode("ALRATRO/FATURASnet")
public class FacturasNetConfiguration {
	
	/**
	 * Cached result of the first successful read. Every later getInstance() call returns this same
	 * object without reading the configuration again.
	 */
	private static FacturasNetConfiguration configuration = null;
	private Integer numMaxDocumentosDownload;
	

	@ConfigIgnore
	public static FacturasNetConfiguration getInstance() throws ConfigurationException {
		if (configuration == null) {
			// Gets the IConfigurations implementation from the IoC registry and has it fill a new
			// instance of this class. If it throws ConfigurationException, the assignment never
			// happens and the cache stays null, so the next call tries again.
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(FacturasNetConfiguration.class);
		}
		return configuration;
	}
	
	/**
	 * Default the configuration reader applies when no value is stored for this setting.
	 */
	@ConfigDefault("50")
	public Integer getNumMaxDocumentosDownload() {
		return numMaxDocumentosDownload;
	}

	public void setNumMaxDocumentosDownload(Integer numMaxDocumentosDownload) {
		this.numMaxDocumentosDownload = numMaxDocumentosDownload;
	}
}
