// Stand-in for the utilities' string helpers the module calls.
package pt.bratevex.utils.common;

public class StringUtils {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static String nvl(String value, String otherwise) {
		return value == null ? otherwise : value;
	}

	public static String nvl(String value) {
		return nvl(value, "");
	}

	public static String toStringOrNull(Object value) {
		return value == null ? null : value.toString();
	}

	/** "pagamentosOnline" becomes "Pagamentos Online". */
	public static String camelCaseToString(String value) {
		if (value == null || value.isEmpty())
			return value;
		StringBuilder result = new StringBuilder().append(Character.toUpperCase(value.charAt(0)));
		for (int i = 1; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isUpperCase(c) && !Character.isUpperCase(value.charAt(i - 1)))
				result.append(' ');
			result.append(c);
		}
		return result.toString();
	}

	public static String leftPad(String value, int size, String pad) {
		return org.apache.commons.lang.StringUtils.leftPad(value, size, pad);
	}

	public static String left(String value, int length) {
		return org.apache.commons.lang.StringUtils.left(value, length);
	}

	/** "TablePeriodolectivo" becomes "tablePeriodolectivo". */
	public static String toLowerFirstChar(String value) {
		return value == null || value.isEmpty() ? value : Character.toLowerCase(value.charAt(0)) + value.substring(1);
	}

	/** Digits only (commons-lang's isNumeric). */
	public static boolean isNumeric(String value) {
		return org.apache.commons.lang.StringUtils.isNumeric(value);
	}
}
