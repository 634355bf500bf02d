// Stand-in for the framework's grid response: runs a data set's query with the grid's filters, joins and sorts, the request's
// sort (sort, dir) and page (start, limit), and gives the total and the rows (fields and calculated fields).
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;

public class JSONResponseDataSetGrid<T> implements IJSONResponse {

	protected final IDataSet<T> dataSet;

	protected Query<T> query;

	protected final List<Filter> filters = new ArrayList<Filter>();

	protected final List<FilterSetList<T>> filterSets = new ArrayList<FilterSetList<T>>();

	protected final Map<String, JoinType> joins = new LinkedHashMap<String, JoinType>();

	protected final List<Sort> defaultSorts = new ArrayList<Sort>(), mandatorySorts = new ArrayList<Sort>();

	protected final List<String> fields = new ArrayList<String>();

	protected final Map<String, AbstractCalcField> calculatedFields = new LinkedHashMap<String, AbstractCalcField>();

	/** The REST verbs the grid answers: read, create, update, delete. */
	protected boolean handleRead = true, handleCreate, handleUpdate, handleDelete;

	public JSONResponseDataSetGrid(IDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	public void setHandleRESTActions(boolean read, boolean create, boolean update, boolean delete) {
		this.handleRead = read;
		this.handleCreate = create;
		this.handleUpdate = update;
		this.handleDelete = delete;
	}

	public JSONResponseDataSetGrid<T> addFilter(Filter filter) {
		filters.add(filter);
		return this;
	}

	public FilterSetList<T> addFilterSet(ConditionOperator operator) {
		FilterSetList<T> set = new FilterSetList<T>(operator);
		filterSets.add(set);
		return set;
	}

	public JSONResponseDataSetGrid<T> addJoin(Object path, JoinType joinType) {
		joins.put(path.toString(), joinType);
		return this;
	}

	public void addDefaultSort(Sort sort) {
		defaultSorts.add(sort);
	}

	public void addMandatorySort(Sort sort) {
		mandatorySorts.add(sort);
	}

	public void sortBy(Object field) {
		addDefaultSort(new Sort(SortMode.ASCENDING, field.toString()));
	}

	public void addCalculatedField(String id, AbstractCalcField calcField) {
		calculatedFields.put(id, calcField);
	}

	public void setFields(String[] fieldNames) {
		fields.clear();
		addFields(fieldNames);
	}

	public void addFields(Object[] fieldNames) {
		for (Object field : fieldNames)
			addField(field.toString());
	}

	public void addField(String field) {
		fields.add(field);
	}

	/** A field whose path goes through an association joined the given way. */
	public void addField(String field, JoinType joinType) {
		addField(field);
		if (field.contains("."))
			addJoin(field.substring(0, field.lastIndexOf('.')), joinType);
	}

	public void setQuery(Query<T> query) {
		this.query = query;
	}

	protected Query<T> buildQuery(IDIFContext context) {
		Query<T> result = query != null ? query : dataSet.query();
		for (Filter filter : filters)
			result.addFilter(filter);
		for (FilterSetList<T> set : filterSets)
			result.addFilterSet(set.set);
		for (Map.Entry<String, JoinType> join : joins.entrySet())
			result.addJoin(join.getKey(), join.getValue());
		for (Sort sort : mandatorySorts)
			result.sortBy(sort.getAttribute(), sort.getMode());
		Object sort = context.getRequest().getParameter("sort");
		if (sort != null && !sort.toString().isEmpty()) {
			String attribute = sort.toString();
			if (calculatedFields.containsKey(attribute))
				attribute = calculatedFields.get(attribute).getOrderByField();
			if (attribute != null)
				result.sortBy(attribute, "DESC".equalsIgnoreCase(String.valueOf(context.getRequest().getParameter("dir"))) ? SortMode.DESCENDING
				        : SortMode.ASCENDING);
		} else
			for (Sort defaultSort : defaultSorts)
				result.sortBy(defaultSort.getAttribute(), defaultSort.getMode());
		return result;
	}

	/** A record as a row: the fields (all attributes of a SQL row when none are set) and the calculated fields. */
	protected Map<String, Object> row(T record) throws Exception {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		if (fields.isEmpty() && record instanceof GenericBeanAttributes)
			row.putAll(((GenericBeanAttributes) record).getAttributes());
		for (String field : fields)
			row.put(field, MemoryQuery.attribute(record, field));
		for (Map.Entry<String, AbstractCalcField> calc : calculatedFields.entrySet())
			row.put(calc.getKey(), calc.getValue().getValue(record, calc.getKey()));
		return row;
	}

	protected List<T> records(Query<T> query, IDIFContext context) throws Exception {
		Object start = context.getRequest().getParameter("start"), limit = context.getRequest().getParameter("limit");
		if (limit != null)
			query.limitResults(start == null ? 0 : Integer.valueOf(start.toString()), Integer.valueOf(limit.toString()));
		return query.asList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getResponse(IDIFContext context) throws Exception {
		Query<T> built = buildQuery(context);
		List<T> records = records(built, context);
		List<IBeanAttributes> beans = new ArrayList<IBeanAttributes>();
		for (T record : records)
			if (record instanceof IBeanAttributes)
				beans.add((IBeanAttributes) record);
		for (AbstractCalcField calc : calculatedFields.values())
			calc.prepareData(beans);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (T record : records)
			rows.add(row(record));
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("total", built.count());
		response.put("rows", rows);
		return response;
	}
}
