// Stand-in for the utilities' configuration store.
package pt.bratevex.utils.config;

import java.util.Map;
import java.util.Properties;

public interface IConfigurations {

	<T> T readConfiguration(Class<T> clazz) throws ConfigurationException;

	Map<String, String> readConfigurationAsMap(String area, String section) throws ConfigurationException;

	void writeConfiguration(Object bean) throws ConfigurationException;

	void writeConfiguration(String area, String section, Properties properties) throws ConfigurationException;
}
