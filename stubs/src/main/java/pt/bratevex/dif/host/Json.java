// Part of the host stand-in: writes handler results as JSON (maps, collections, arrays, beans through their getters, plain values).
package pt.bratevex.dif.host;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;

import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.Option;

public class Json {

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value, 0, true);
		return out.toString();
	}

	public static String write(Object value, boolean keepNulls) {
		StringBuilder out = new StringBuilder();
		write(out, value, 0, keepNulls);
		return out.toString();
	}

	private static void write(StringBuilder out, Object value, int depth, boolean keepNulls) {
		if (value == null)
			out.append("null");
		else if (value instanceof Number || value instanceof Boolean)
			out.append(value);
		else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum)
			string(out, value.toString());
		else if (value instanceof Date)
			string(out, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (entry.getValue() == null && !keepNulls)
					continue;
				if (!first)
					out.append(',');
				first = false;
				string(out, String.valueOf(entry.getKey()));
				out.append(':');
				write(out, entry.getValue(), depth + 1, keepNulls);
			}
			out.append('}');
		} else if (value instanceof Collection || value.getClass().isArray()) {
			out.append('[');
			Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : array(value);
			for (int i = 0; i < items.length; i++) {
				if (i > 0)
					out.append(',');
				write(out, items[i], depth + 1, keepNulls);
			}
			out.append(']');
		} else if (value instanceof org.hibernate.proxy.HibernateProxy && !Hibernate.isInitialized(value))
			// an entity not loaded (maybe of a closed session): its name and id, without loading it
			string(out, ((org.hibernate.proxy.HibernateProxy) value).getHibernateLazyInitializer().getEntityName() + "#"
			        + ((org.hibernate.proxy.HibernateProxy) value).getHibernateLazyInitializer().getIdentifier());
		else if (value instanceof Option) {
			// an option: its id and label, with the text and image a stage gave it
			Map<String, Object> option = new LinkedHashMap<String, Object>();
			option.put("id", ((Option<?>) value).getId());
			option.put("value", ((Option<?>) value).getValue());
			if (((Option<?>) value).getDescription() != null)
				option.put("description", ((Option<?>) value).getDescription());
			if (((Option<?>) value).getImagePath() != null)
				option.put("imagePath", ((Option<?>) value).getImagePath());
			write(out, option, depth, keepNulls);
		} else if (value instanceof TreeItemDefinition) {
			// a tree panel's node: its id, label and children, at any depth
			Map<String, Object> node = new LinkedHashMap<String, Object>();
			node.put("id", ((TreeItemDefinition) value).getId());
			node.put("label", ((TreeItemDefinition) value).getLabel());
			node.put("items", ((TreeItemDefinition) value).getItems());
			write(out, node, depth, keepNulls);
		} else if (depth > 3 || !Hibernate.isInitialized(value))
			string(out, value.toString());
		else
			bean(out, value, depth, keepNulls);
	}

	private static Object[] array(Object value) {
		Object[] items = new Object[Array.getLength(value)];
		for (int i = 0; i < items.length; i++)
			items[i] = Array.get(value, i);
		return items;
	}

	private static void bean(StringBuilder out, Object value, int depth, boolean keepNulls) {
		out.append('{');
		boolean first = true;
		for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(value.getClass())) {
			if (descriptor.getReadMethod() == null || descriptor.getName().equals("class") || descriptor.getReadMethod().getParameterCount() > 0)
				continue;
			Object property;
			try {
				property = descriptor.getReadMethod().invoke(value);
			} catch (Exception e) {
				continue;
			}
			if (property == null && !keepNulls || property instanceof Collection && depth > 0)
				continue;
			if (!first)
				out.append(',');
			first = false;
			string(out, descriptor.getName());
			out.append(':');
			write(out, property, depth + 1, keepNulls);
		}
		out.append('}');
	}

	private static void string(StringBuilder out, String text) {
		out.append('"');
		for (char c : text.toCharArray())
			switch (c) {
				case '"':
					out.append("\\\"");
					break;
				case '\\':
					out.append("\\\\");
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '\t':
					out.append("\\t");
					break;
				default:
					if (c < 0x20)
						out.append(String.format("\\u%04x", (int) c));
					else
						out.append(c);
			}
		out.append('"');
	}

	/** Reads a flat JSON object (a REST body): its values as text, null for null. */
	public static Map<String, Object> parseObject(String text) {
		Map<String, Object> result = new java.util.LinkedHashMap<String, Object>();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(text);
		while (m.find())
			result.put(m.group(1), m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : "null".equals(m.group(2)) ? null : m.group(2));
		return result;
	}
}
