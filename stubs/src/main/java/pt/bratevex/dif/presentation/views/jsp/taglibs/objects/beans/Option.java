// Stand-in for the framework's option of a page combo: a key and its label.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Option<T> extends pt.bratevex.dif.utils.Option<T> {

	public Option(T id, String value) {
		super(id, value);
	}

	/** One option per map entry, in the map's order. */
	public static <K> List<Option<K>> mapToOptions(Map<K, String> map) {
		List<Option<K>> options = new ArrayList<Option<K>>();
		for (Map.Entry<K, String> entry : map.entrySet())
			options.add(new Option<K>(entry.getKey(), entry.getValue()));
		return options;
	}
}
