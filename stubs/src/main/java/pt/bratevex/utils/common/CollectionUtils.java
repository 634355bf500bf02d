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
}
