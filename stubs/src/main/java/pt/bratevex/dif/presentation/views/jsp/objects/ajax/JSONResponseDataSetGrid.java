// Stand-in for the framework's grid response: runs a data set's query with the grid's filters, joins and sorts, the request's
// sort (sort, dir) and page (start, limit), and gives the total and the rows (fields and calculated fields).
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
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
		if (actionResponse != null)
			return actionResponse;
		if (handleUpdate && !updateAttributes.isEmpty() && RESTAction.PUT.equals(context.getRequest().getRestAction()))
			return updateRow(context);
		Query<T> built = buildQuery(context);
		List<T> records = records(built, context);
		records = withSQLExpressionFields(records);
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

	/** The SQL expression fields: alias to its SQL (with {name} placeholders), its type and its placeholders (name to attribute path). */
	protected final Map<String, Object[]> sqlExpressionFields = new LinkedHashMap<String, Object[]>();

	/** A field computed for each row by a SQL expression whose {name} placeholders stand for the row's attributes (pairs: name, path). */
	public void addSQLExpressionField(String alias, String sql, org.hibernate.type.Type type, String[] pairs) {
		Map<String, String> placeholders = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			placeholders.put(pairs[i], pairs[i + 1]);
		sqlExpressionFields.put(alias, new Object[] { sql, type, placeholders });
		addField(alias);
	}

	/** A value as a SQL literal. */
	private static String literal(Object value) {
		if (value == null)
			return "NULL";
		if (value instanceof Number)
			return new java.math.BigDecimal(value.toString()).toPlainString();
		if (value instanceof java.util.Date)
			return "TIMESTAMP '" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value) + "'";
		return "'" + value.toString().replace("'", "''") + "'";
	}

	/** An attribute path of an entity; through a collection it follows the elements the grid's filters on that collection keep (the joined row). */
	private Object joinedAttribute(Object bean, String path) {
		String[] parts = path.split("\\.");
		Object current = bean;
		String prefix = "";
		for (String part : parts) {
			if (current instanceof java.util.Collection) {
				Object chosen = null;
				for (Object element : (java.util.Collection<?>) current) {
					boolean matches = true;
					for (Filter filter : filters)
						if (filter.getAttribute() != null && filter.getAttribute().startsWith(prefix + ".") && filter.getValue() != null)
							matches &= filter.getValue().equals(pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO
							        .asString(MemoryQuery.attribute(element, filter.getAttribute().substring(prefix.length() + 1))));
					if (matches) {
						chosen = element;
						break;
					}
				}
				current = chosen;
			}
			if (current == null)
				return null;
			current = MemoryQuery.attribute(current, part);
			prefix = prefix.isEmpty() ? part : prefix + "." + part;
		}
		return current;
	}

	/** The columns of an entity by column name: its id's, its properties' and its many-to-ones' (the referenced ids). */
	@SuppressWarnings("deprecation")
	private static void columns(Map<String, Object> columns, org.hibernate.type.Type type, Object value, String[] names,
	        org.hibernate.engine.SessionFactoryImplementor factory) {
		if (type.isCollectionType() || names.length == 0)
			return;
		if (type.isEntityType()) {
			org.hibernate.type.EntityType entityType = (org.hibernate.type.EntityType) type;
			Object id = value == null ? null
			        : value instanceof org.hibernate.proxy.HibernateProxy ? ((org.hibernate.proxy.HibernateProxy) value).getHibernateLazyInitializer().getIdentifier()
			                : factory.getClassMetadata(entityType.getAssociatedEntityName()).getIdentifier(value, org.hibernate.EntityMode.POJO);
			columns(columns, entityType.getIdentifierOrUniqueKeyType(factory), id, names, factory);
		} else if (type.isComponentType()) {
			org.hibernate.type.ComponentType component = (org.hibernate.type.ComponentType) type;
			Object[] values = value == null ? new Object[component.getSubtypes().length] : component.getPropertyValues(value, org.hibernate.EntityMode.POJO);
			int column = 0;
			for (int i = 0; i < values.length; i++) {
				int span = component.getSubtypes()[i].getColumnSpan(factory);
				columns(columns, component.getSubtypes()[i], values[i], java.util.Arrays.copyOfRange(names, column, column + span), factory);
				column += span;
			}
		} else
			columns.put(names[0], value);
	}

	/**
	 * With SQL expression fields, the records become rows of columns: the entity's columns by name, the fields by their path and the
	 * value of each SQL expression, run with the row's attributes in its placeholders.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	protected List<T> withSQLExpressionFields(List<T> records) throws Exception {
		if (sqlExpressionFields.isEmpty())
			return records;
		org.hibernate.engine.SessionFactoryImplementor factory = (org.hibernate.engine.SessionFactoryImplementor) pt.bratevex.dif.model.hibernate.HibernateUtil
		        .getSessionFactory();
		List<Object> rows = new ArrayList<Object>();
		for (T record : records) {
			Map<String, Object> values = new LinkedHashMap<String, Object>();
			org.hibernate.persister.entity.AbstractEntityPersister persister = (org.hibernate.persister.entity.AbstractEntityPersister) factory
			        .getClassMetadata(org.hibernate.Hibernate.getClass(record));
			if (persister != null) {
				columns(values, persister.getIdentifierType(), persister.getIdentifier(record, org.hibernate.EntityMode.POJO), persister.getIdentifierColumnNames(),
				        factory);
				for (String property : persister.getPropertyNames())
					columns(values, persister.getPropertyType(property), persister.getPropertyValue(record, property, org.hibernate.EntityMode.POJO),
					        persister.getPropertyColumnNames(property), factory);
			}
			GenericBeanAttributes row = new GenericBeanAttributes(values);
			for (String field : fields)
				if (!sqlExpressionFields.containsKey(field))
					row.setAttribute(field, joinedAttribute(record, field));
			for (Map.Entry<String, Object[]> expression : sqlExpressionFields.entrySet()) {
				String sql = (String) expression.getValue()[0];
				for (Map.Entry<String, String> placeholder : ((Map<String, String>) expression.getValue()[2]).entrySet())
					sql = sql.replace("{" + placeholder.getKey() + "}", literal(joinedAttribute(record, placeholder.getValue())));
				Object value = null;
				try (java.sql.PreparedStatement statement = dataSet.getSession().connection().prepareStatement("SELECT " + sql + " FROM DUAL");
				        java.sql.ResultSet rs = statement.executeQuery()) {
					if (rs.next() && rs.getObject(1) != null)
						value = pt.bratevex.dif.model.dataset.Values.convert(rs.getObject(1).toString(),
						        ((org.hibernate.type.Type) expression.getValue()[1]).getReturnedClass());
				}
				row.setAttribute(expression.getKey(), value);
			}
			rows.add(row);
		}
		return (List<T>) rows;
	}

	/** What a REST action answers instead of the rows, set by the stage that ran it. */
	protected Object actionResponse;

	public void setActionResponse(Object actionResponse) {
		this.actionResponse = actionResponse;
	}

	/** The attributes of the record a REST action sends as its JSON body (the front reads the body into the request's parameters). */
	public Map<String, Object> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
		return new LinkedHashMap<String, Object>(context.getRequest().getParameters());
	}

	public RESTfulExecutor getRESTfulExecutor() {
		return new RESTfulExecutor();
	}

	/** Reads records for a REST action's answer. */
	public class RESTfulExecutor {

		/** The record of the data set with this id. */
		public T get(String id) throws DataSetException {
			return dataSet.get(id);
		}

		/** The grid's row (fields and calculated fields) of the SQL row with this ID among those the grid's filters keep; null if none. */
		public Map<String, Object> getRecordFromQuery(String id) throws DataSetException {
			Query<T> filtered = query != null ? query : dataSet.query();
			for (Filter filter : filters)
				filtered.addFilter(filter);
			for (FilterSetList<T> set : filterSets)
				filtered.addFilterSet(set.set);
			for (Map.Entry<String, JoinType> join : joins.entrySet())
				filtered.addJoin(join.getKey(), join.getValue());
			for (T record : filtered.asList())
				if (record instanceof GenericBeanAttributes && id.equals(((GenericBeanAttributes) record).getAttributeAsString("ID")))
					try {
						return row(record);
					} catch (DataSetException e) {
						throw e;
					} catch (Exception e) {
						throw new DataSetException(e);
					}
			return null;
		}
	}

	/** The attributes a PUT (update) may change. */
	protected final List<String> updateAttributes = new ArrayList<String>();

	/** As above; on update (PUT) the given attributes (a name may hold several, comma separated) may change. */
	public void setHandleRESTActions(boolean read, boolean create, boolean update, boolean delete, String[] attributes) {
		setHandleRESTActions(read, create, update, delete);
		updateAttributes.clear();
		if (attributes != null)
			for (String names : attributes)
				for (String name : names.split(","))
					if (!name.trim().isEmpty())
						updateAttributes.add(name.trim());
	}

	/** A PUT: the row of the data set with the request's "id" gets the request's values of the update attributes (the id excepted). */
	protected Object updateRow(IDIFContext context) throws Exception {
		Object id = context.getRequest().getParameter("id");
		T record = id == null ? null : dataSet.get(id.toString());
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("success", record != null);
		if (record == null)
			return response;
		for (String attribute : updateAttributes)
			if (!"id".equals(attribute) && context.getRequest().getParameters().containsKey(attribute)) {
				Object value = context.getRequest().getParameter(attribute);
				((IBeanAttributes) record).setAttributeFromString(attribute, value == null ? null : value.toString());
			}
		dataSet.update(record);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row(record));
		response.put("rows", rows);
		return response;
	}
}
