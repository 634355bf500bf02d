// Stand-in for the utilities' cache of configuration beans: one bean per class and institution id (null: the general one), read from its
// section or, per institution, from the sub-section named by the id; each becomes a configuration point.
package pt.bratevex.utils.config;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class ConfigurationInstances {

	private static final Map<String, Object> instances = new TreeMap<String, Object>();

	private static final Map<String, Class<?>> points = new TreeMap<String, Class<?>>();

	public static String section(Class<?> clazz, String id) {
		return AbstractConfigurationsImpl.section(clazz) + (id == null ? "" : "/" + id);
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> T get(Class<T> clazz, String id) throws ConfigurationException {
		String path = AbstractConfigurationsImpl.area(clazz) + "/" + section(clazz, id);
		T bean = (T) instances.get(path);
		if (bean == null) {
			AbstractConfigurationsImpl configurations = (AbstractConfigurationsImpl) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
			try {
				bean = configurations.readConfiguration(clazz.getDeclaredConstructor().newInstance(), AbstractConfigurationsImpl.area(clazz), section(clazz, id));
			} catch (ReflectiveOperationException e) {
				throw new ConfigurationException(e);
			}
			instances.put(path, bean);
			points.put(path, clazz);
		}
		return bean;
	}

	/** The configuration points registered at the start and read since: real path (area/section) to bean class. */
	public static synchronized Map<String, Class<?>> getPoints() {
		return new TreeMap<String, Class<?>>(points);
	}

	/** Records a bean class as the configuration point of its section. */
	public static synchronized void addPoint(Class<?> clazz) {
		points.put(AbstractConfigurationsImpl.area(clazz) + "/" + AbstractConfigurationsImpl.section(clazz), clazz);
	}

	/** Forgets the cached beans (a new start reads the files again). */
	public static synchronized void clear() {
		instances.clear();
		points.clear();
	}
}
