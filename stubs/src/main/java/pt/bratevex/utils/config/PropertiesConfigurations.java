// Stand-in for the utilities' configuration store bound in the registry: files under the folder of the setting "config.dir".
package pt.bratevex.utils.config;

import java.io.File;

public class PropertiesConfigurations extends AbstractConfigurationsImpl {

	@Override
	protected File getFolder() {
		return new File(System.getProperty("config.dir", "config-data"));
	}
}
