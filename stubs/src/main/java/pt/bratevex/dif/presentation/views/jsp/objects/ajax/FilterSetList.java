// Stand-in for the framework's set of grid filters joined by one operator (nested sets allowed).
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;

public class FilterSetList<T> {

	final Query.FilterSet set;

	public FilterSetList(ConditionOperator operator) {
		this.set = new Query.FilterSet(operator);
	}

	public FilterSetList<T> addFilter(Filter filter) {
		set.items.add(filter);
		return this;
	}

	public FilterSetList<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	public FilterSetList<T> in(String attribute, String values) {
		return addFilter(new Filter(attribute, FilterType.IN, values));
	}

	public FilterSetList<T> filterSet(ConditionOperator operator) {
		FilterSetList<T> nested = new FilterSetList<T>(operator);
		set.items.add(nested.set);
		return nested;
	}
}
