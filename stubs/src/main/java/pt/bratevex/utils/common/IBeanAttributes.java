// Stand-in for the utilities' bean attribute access: a bean read and written by property name or dotted path.
package pt.bratevex.utils.common;

public interface IBeanAttributes {

	Object getAttribute(String attributeName);

	String getAttributeAsString(String attributeName);

	void setAttribute(String attributeName, Object attributeValue);

	void setAttributeFromString(String attributeName, String attributeValue);

	IBeanAttributesDefinition getDefinitions();
}
