// Stand-in helper of the framework's data sets: turns a filter's text into the attribute's Java type.
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Values {

	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy", "dd/MM/yyyy" };

	public static Object convert(String value, Class<?> type) {
		if (value == null || type == null || type.isInstance(value))
			return value;
		if (value.isEmpty() && type != String.class)
			return null;
		if (type == Long.class || type == long.class)
			return Long.valueOf(value.trim());
		if (type == Integer.class || type == int.class)
			return Integer.valueOf(value.trim());
		if (type == Short.class || type == short.class)
			return Short.valueOf(value.trim());
		if (type == BigDecimal.class)
			return new BigDecimal(value.trim());
		if (type == Double.class || type == double.class)
			return Double.valueOf(value.trim());
		if (type == Character.class || type == char.class)
			return value.charAt(0);
		if (type == Boolean.class || type == boolean.class)
			return Boolean.valueOf(value.trim());
		if (Date.class.isAssignableFrom(type)) {
			for (String format : DATE_FORMATS)
				try {
					SimpleDateFormat parser = new SimpleDateFormat(format);
					parser.setLenient(false);
					return parser.parse(value.trim());
				} catch (ParseException e) {
					// next format
				}
			throw new IllegalArgumentException("Invalid date: " + value);
		}
		return value;
	}
}
