// Stand-in for the framework's row of given SQL: its columns by name, looked up ignoring case.
package pt.bratevex.dif.model.sql;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributesDefinition;

public class GenericBeanAttributes implements IBeanAttributes {

	private final Map<String, Object> attributes = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

	public GenericBeanAttributes() {
	}

	public GenericBeanAttributes(Map<String, Object> values) {
		attributes.putAll(values);
	}

	@Override
	public Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	@Override
	public String getAttributeAsString(String attributeName) {
		return AbstractBeanAttributesFromPOJO.asString(getAttribute(attributeName));
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	@Override
	public void setAttributeFromString(String attributeName, String attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	@Override
	public IBeanAttributesDefinition getDefinitions() {
		return null;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return attributes.toString();
	}
}
