// Stand-in for the framework's combo box response of a data set: one option per record, its id and the description attribute,
// limited by the filters and (when asked) sorted by the description.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.utils.Option;

public class JSONResponseDataSetComboBox<T> implements IJSONResponse {

	protected IDataSet<T> dataSet;

	protected String descriptionAttribute;

	protected boolean sortByDescription;

	protected final List<Filter> filters = new ArrayList<Filter>();

	public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String descriptionAttribute, boolean sortByDescription) {
		this.dataSet = dataSet;
		this.descriptionAttribute = descriptionAttribute;
		this.sortByDescription = sortByDescription;
	}

	/** Sorted by the description unless setNoSort(true). */
	public JSONResponseDataSetComboBox(IDIFContext context, IDataSet<T> dataSet, String descriptionAttribute) {
		this(dataSet, descriptionAttribute, true);
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	/** true: the options keep the data set's order. */
	public void setNoSort(boolean noSort) {
		this.sortByDescription = !noSort;
	}

	/** A record's id: the "ID" column of a row of given SQL, the identifier of an entity. */
	protected String id(T record) {
		return record instanceof GenericBeanAttributes ? ((GenericBeanAttributes) record).getAttributeAsString("ID")
		        : String.valueOf(dataSet.getSession().getIdentifier(record));
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		Query<T> query = dataSet.query();
		for (Filter filter : filters)
			query.addFilter(filter);
		if (sortByDescription)
			query.sortBy(descriptionAttribute, SortMode.ASCENDING);
		List<Option<String>> options = new ArrayList<Option<String>>();
		for (T record : query.asList())
			options.add(new Option<String>(id(record), String.valueOf(MemoryQuery.attribute(record, descriptionAttribute))));
		return options;
	}
}
