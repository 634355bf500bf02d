// Stand-in for the framework's query over rows already in memory (given SQL, lists): filters, sorts and paging on attributes.
package pt.bratevex.dif.model.dataset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;
import pt.bratevex.utils.common.IBeanAttributes;

public class MemoryQuery<T> extends Query<T> {

	public interface Rows<T> {
		List<T> get() throws DataSetException;
	}

	private final Rows<T> rows;

	public MemoryQuery(Class<T> beanClass, Rows<T> rows) {
		super(beanClass);
		this.rows = rows;
	}

	public static Object attribute(Object bean, String name) {
		return bean instanceof IBeanAttributes ? ((IBeanAttributes) bean).getAttribute(name) : AbstractBeanAttributesFromPOJO.readPath(bean, name);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		if (a instanceof Number && b instanceof String && ((String) b).matches("-?\\d+(\\.\\d+)?"))
			return new BigDecimal(a.toString()).compareTo(new BigDecimal((String) b));
		if (a instanceof Date && b instanceof String)
			return ((Date) a).compareTo((Date) Values.convert((String) b, Date.class));
		if (a instanceof Comparable && a.getClass().isInstance(b))
			return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	private boolean matches(Object bean, Filter filter) {
		if (filter.getType() == FilterType.SQL)
			throw new UnsupportedOperationException("SQL filter on rows in memory");
		Object value = attribute(bean, filter.getAttribute());
		String text = AbstractBeanAttributesFromPOJO.asString(value);
		switch (filter.getType()) {
			case LIKE:
				return text != null && text.matches(("\\Q" + filter.getValue() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
			case IN:
			case NOT_IN:
				boolean in = false;
				for (String item : filter.getValue().split(","))
					in |= value != null && compare(value, item.trim()) == 0;
				return in == (filter.getType() == FilterType.IN);
			case LESSER_OR_EQUALS_THAN:
				return value != null && compare(value, filter.getValue()) <= 0;
			case GREATER_OR_EQUALS_THAN:
				return value != null && compare(value, filter.getValue()) >= 0;
			case GREATER_THAN:
				return value != null && compare(value, filter.getValue()) > 0;
			default:
				return filter.getValue() == null ? value == null : value != null && compare(value, filter.getValue()) == 0;
		}
	}

	private boolean matches(Object bean, FilterSet set) {
		boolean or = set.operator == ConditionOperator.OR;
		for (Object item : set.items) {
			boolean match = item instanceof Filter ? matches(bean, (Filter) item) : matches(bean, (FilterSet) item);
			if (match == or)
				return or;
		}
		return !or || set.items.isEmpty();
	}

	private List<T> filtered() throws DataSetException {
		List<T> result = new ArrayList<T>();
		for (T bean : rows.get())
			if (matches(bean, filters))
				result.add(bean);
		return result;
	}

	@Override
	public List<T> asList() throws DataSetException {
		List<T> result = filtered();
		List<Sort> reversed = new ArrayList<Sort>(sorts);
		java.util.Collections.reverse(reversed);
		for (final Sort sort : reversed) {
			Comparator<T> comparator = (a, b) -> compare(attribute(a, sort.getAttribute()), attribute(b, sort.getAttribute()));
			result.sort(sort.getMode() == SortMode.DESCENDING ? comparator.reversed() : comparator);
		}
		int from = firstResult == null ? 0 : Math.min(firstResult, result.size());
		int to = maxResults == null ? result.size() : Math.min(result.size(), from + maxResults);
		return new ArrayList<T>(result.subList(from, to));
	}

	@Override
	public long count() throws DataSetException {
		return filtered().size();
	}

}
