// Stand-in for the utilities' bean inspector: a bean's read/write properties and their values as text.
package pt.bratevex.utils.common;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class BeanInspector {

	public static Map<String, String> getAttributeValues(Object bean) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(bean))
			if (descriptor.getReadMethod() != null && descriptor.getWriteMethod() != null)
				try {
					values.put(descriptor.getName(), StringUtils.toStringOrNull(descriptor.getReadMethod().invoke(bean)));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
		return values;
	}
}
