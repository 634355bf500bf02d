// Stand-in for the framework's combo box response of a data set: one option per record (its id, the description attribute),
// limited by the filters.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.Hibernate;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public class JSONResponseDataSetComboBox<T> implements IJSONResponse {

	protected final IDataSet<T> dataSet;

	protected final String descriptionAttribute;

	protected boolean noSort;

	protected final List<Filter> filters = new ArrayList<Filter>();

	protected JSONResponseDataSetComboBox(IDataSet<T> dataSet, String descriptionAttribute) {
		this.dataSet = dataSet;
		this.descriptionAttribute = descriptionAttribute;
	}

	public JSONResponseDataSetComboBox(IDIFContext context, IDataSet<T> dataSet, String descriptionAttribute) {
		this(dataSet, descriptionAttribute);
	}

	/** With sortByDescription false, the options keep the data set's order. */
	public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String descriptionAttribute, boolean sortByDescription) {
		this(dataSet, descriptionAttribute);
		this.noSort = !sortByDescription;
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	/** true: the options keep the data set's order; otherwise they are sorted by description. */
	public void setNoSort(boolean noSort) {
		this.noSort = noSort;
	}

	/** A record's key: the "ID" column of a SQL row, the identifier of an entity. */
	protected String key(T record) {
		if (record instanceof GenericBeanAttributes)
			return ((GenericBeanAttributes) record).getAttributeAsString("ID");
		return AbstractBeanAttributesFromPOJO.asString(
		        HibernateUtil.getSessionFactory().getClassMetadata(Hibernate.getClass(record)).getIdentifier(record, EntityMode.POJO));
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		Query<T> query = dataSet.query();
		for (Filter filter : filters)
			query.addFilter(filter);
		if (!noSort)
			query.sortBy(descriptionAttribute);
		Map<String, String> records = new LinkedHashMap<String, String>();
		for (T record : query.asList())
			records.put(key(record), AbstractBeanAttributesFromPOJO.asString(MemoryQuery.attribute(record, descriptionAttribute)));
		return JSONResponseComboBox.options(records);
	}
}
