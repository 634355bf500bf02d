// Stand-in for the utilities' configuration store: properties files <folder>/<area>/<section>.properties; beans map to their
// getters/setters, @ConfigDefault applied through the setters where nothing is stored; a write merges into what is stored.
package pt.bratevex.utils.config;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;

public abstract class AbstractConfigurationsImpl implements IConfigurations {

	public static final String DEFAULT_VALUE = "#DefaultValue#";

	protected abstract File getFolder();

	private File file(String area, String section) {
		return new File(new File(getFolder(), area), section + ".properties");
	}

	public synchronized Properties readConfiguration(String area, String section) throws ConfigurationException {
		Properties properties = new Properties();
		File file = file(area, section);
		if (file.exists())
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new ConfigurationException(e);
			}
		return properties;
	}

	@Override
	public Map<String, String> readConfigurationAsMap(String area, String section) throws ConfigurationException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<Object, Object> entry : readConfiguration(area, section).entrySet())
			map.put(entry.getKey().toString(), entry.getValue().toString());
		return map;
	}

	@Override
	public synchronized void writeConfiguration(String area, String section, Properties properties) throws ConfigurationException {
		Properties stored = readConfiguration(area, section);
		stored.putAll(properties);
		File file = file(area, section);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			stored.store(out, null);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		}
	}

	/** The bean's configuration properties: those with a getter and a setter, not marked @ConfigIgnore. */
	protected static Map<String, PropertyDescriptor> properties(Class<?> clazz) {
		Map<String, PropertyDescriptor> result = new LinkedHashMap<String, PropertyDescriptor>();
		for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(clazz)) {
			Method getter = descriptor.getReadMethod();
			if (getter != null && descriptor.getWriteMethod() != null && !getter.isAnnotationPresent(ConfigIgnore.class))
				result.put(descriptor.getName(), descriptor);
		}
		return result;
	}

	/** Fills a bean from a section: the stored value of each property, else its @ConfigDefault. */
	public <T> T readConfiguration(T bean, String area, String section) throws ConfigurationException {
		Properties stored = readConfiguration(area, section);
		try {
			for (PropertyDescriptor descriptor : properties(bean.getClass()).values()) {
				String value = stored.getProperty(descriptor.getName());
				if (value == null || DEFAULT_VALUE.equals(value)) {
					ConfigDefault defaultValue = descriptor.getReadMethod().getAnnotation(ConfigDefault.class);
					value = defaultValue == null ? null : defaultValue.value();
				}
				if (value != null)
					BeanUtils.setProperty(bean, descriptor.getName(), value);
			}
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException(e);
		}
		return bean;
	}

	@Override
	public <T> T readConfiguration(Class<T> clazz) throws ConfigurationException {
		ConfigurationInstances.addPoint(clazz);
		try {
			return readConfiguration(clazz.getDeclaredConstructor().newInstance(), area(clazz), section(clazz));
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException(e);
		}
	}

	/** Writes a bean's values; an item with nothing stored that still holds its @ConfigDefault stays a default. */
	public void writeConfiguration(String area, String section, Object bean) throws ConfigurationException {
		Properties stored = readConfiguration(area, section);
		Properties properties = new Properties();
		try {
			for (PropertyDescriptor descriptor : properties(bean.getClass()).values()) {
				Object value = PropertyUtils.getProperty(bean, descriptor.getName());
				ConfigDefault defaultValue = descriptor.getReadMethod().getAnnotation(ConfigDefault.class);
				boolean isDefault = defaultValue != null && value != null && value.equals(ConvertUtils.convert(defaultValue.value(), descriptor.getPropertyType()));
				if (value != null && !(isDefault && DEFAULT_VALUE.equals(stored.getProperty(descriptor.getName(), DEFAULT_VALUE))))
					properties.setProperty(descriptor.getName(), value.toString());
			}
		} catch (ReflectiveOperationException e) {
			throw new ConfigurationException(e);
		}
		writeConfiguration(area, section, properties);
	}

	@Override
	public void writeConfiguration(Object bean) throws ConfigurationException {
		writeConfiguration(area(bean.getClass()), section(bean.getClass()), bean);
	}

	public static String area(Class<?> clazz) {
		return clazz.getAnnotation(ConfigID.class).value();
	}

	public static String section(Class<?> clazz) {
		return clazz.getAnnotation(ConfigSectionID.class).value();
	}
}
