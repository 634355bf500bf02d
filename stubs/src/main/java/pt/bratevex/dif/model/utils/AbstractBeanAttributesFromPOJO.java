// Stand-in for the framework's POJO bean base: attributes read and written through the JavaBean properties, dotted paths follow relations.
package pt.bratevex.dif.model.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributesDefinition;

public abstract class AbstractBeanAttributesFromPOJO implements IBeanAttributes {

	public static String asString(Object value) {
		if (value == null)
			return null;
		if (value instanceof Date)
			return new SimpleDateFormat("dd-MM-yyyy").format((Date) value);
		return value.toString();
	}

	public static Object readPath(Object bean, String path) {
		Object current = bean;
		for (String name : path.split("\\.")) {
			if (current == null)
				return null;
			try {
				current = current instanceof AbstractBeanAttributesFromPOJO ? ((AbstractBeanAttributesFromPOJO) current).getAttributeNoGraphNavigation(name)
				        : current instanceof IBeanAttributes ? ((IBeanAttributes) current).getAttribute(name) : PropertyUtils.getProperty(current, name);
			} catch (Exception e) {
				return null;
			}
		}
		return current;
	}

	/** One attribute of this bean (no dotted path). */
	protected Object getAttributeNoGraphNavigation(String attributeName) throws Exception {
		return PropertyUtils.getProperty(this, attributeName);
	}

	@Override
	public Object getAttribute(String attributeName) {
		return readPath(this, attributeName);
	}

	@Override
	public String getAttributeAsString(String attributeName) {
		return asString(getAttribute(attributeName));
	}

	@Override
	public IBeanAttributesDefinition getDefinitions() {
		return null;
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		try {
			PropertyUtils.setNestedProperty(this, attributeName, attributeValue);
		} catch (Exception e) {
			throw new IllegalArgumentException(attributeName, e);
		}
	}

	@Override
	public void setAttributeFromString(String attributeName, String attributeValue) {
		try {
			BeanUtils.setProperty(this, attributeName, attributeValue);
		} catch (Exception e) {
			throw new IllegalArgumentException(attributeName, e);
		}
	}
}
