// Stand-in for the utilities' collection helpers.
package pt.bratevex.utils.common;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static String listToSeparatedString(Collection<?> list, String separator) {
		StringBuilder text = new StringBuilder();
		for (Object item : list)
			text.append(text.length() > 0 ? separator : "").append(item);
		return text.toString();
	}

	public static String listToCommaSeparatedString(Collection<?> list) {
		return listToSeparatedString(list, ",");
	}

	/** The values of an attribute (a dotted path) of the beans, comma separated; beans without a value are left out. */
	public static String listToCommaSeparatedString(Collection<? extends IBeanAttributes> list, String attribute) {
		StringBuilder text = new StringBuilder();
		for (IBeanAttributes bean : list) {
			Object value = bean.getAttribute(attribute);
			if (value != null)
				text.append(text.length() > 0 ? "," : "").append(value);
		}
		return text.toString();
	}
}
