// Stand-in for the utilities' configuration API of the administration stages: the configuration points (real path area/section to
// bean class) known to the host, by real and by virtual path, their items and their stored values.
package pt.bratevex.utils.config;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

public class ConfigAPI {

	private final Map<String, Class<?>> points = new TreeMap<String, Class<?>>();

	private final Map<String, Class<?>> pointsByVirtualPath = new TreeMap<String, Class<?>>();

	/** Caches the points known to the host (every configuration bean, the package's among them); a point without a virtual path goes by its real path. */
	public void readConfigurationsPointsForPackage(String packageName) {
		points.putAll(ConfigurationInstances.getPoints());
		for (Map.Entry<String, Class<?>> point : points.entrySet()) {
			ConfigVirtualPathForNode virtualPath = point.getValue().getAnnotation(ConfigVirtualPathForNode.class);
			pointsByVirtualPath.put(virtualPath == null ? point.getKey() : virtualPath.value(), point.getValue());
		}
	}

	public Map<String, Class<?>> getCacheConfigurationPoints() throws ConfigurationException {
		return points;
	}

	public Map<String, Class<?>> getCacheConfigurationPointsByVirtualPath() {
		return pointsByVirtualPath;
	}

	/** One item per configuration property of the bean: its getter's @ConfigDefault and @ConfigPrivate. */
	public List<ConfigItem> getConfigItemsMap(Class<?> clazz) {
		List<ConfigItem> items = new ArrayList<ConfigItem>();
		for (PropertyDescriptor descriptor : AbstractConfigurationsImpl.properties(clazz).values()) {
			ConfigDefault defaultValue = descriptor.getReadMethod().getAnnotation(ConfigDefault.class);
			items.add(new ConfigItem(descriptor.getName(), StringUtils.camelCaseToString(descriptor.getName()), descriptor.getPropertyType().getSimpleName(),
			        defaultValue == null ? null : defaultValue.value(), descriptor.getReadMethod().isAnnotationPresent(ConfigPrivate.class)));
		}
		return items;
	}

	/** The value stored for a key at a point (given by its real or virtual path); the default-value mark when none is stored. */
	public String readConfigItemValue(String path, String key) throws ConfigurationException {
		String realPath = path;
		if (!points.containsKey(path) && pointsByVirtualPath.containsKey(path))
			realPath = AbstractConfigurationsImpl.area(pointsByVirtualPath.get(path)) + "/" + AbstractConfigurationsImpl.section(pointsByVirtualPath.get(path));
		AbstractConfigurationsImpl configurations = (AbstractConfigurationsImpl) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		return configurations.readConfiguration(realPath.substring(0, realPath.indexOf('/')), realPath.substring(realPath.indexOf('/') + 1))
		        .getProperty(key, AbstractConfigurationsImpl.DEFAULT_VALUE);
	}
}
