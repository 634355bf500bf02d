// Stand-in for the utilities' description of a bean's attributes.
package pt.bratevex.utils.common;

public interface IBeanAttributesDefinition {
}
