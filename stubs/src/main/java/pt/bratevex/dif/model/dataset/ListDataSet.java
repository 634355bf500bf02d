// Stand-in for the framework's in-memory data set: a list of beans keyed by an id attribute, queried in memory.
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;
import pt.bratevex.utils.common.IBeanAttributesDefinition;

public class ListDataSet<T> implements IDataSet<T> {

	private final Class<T> beanClass;

	private final String idAttribute;

	private List<T> data = new ArrayList<T>();

	public ListDataSet(Class<T> beanClass, String idAttribute) {
		this.beanClass = beanClass;
		this.idAttribute = idAttribute;
	}

	public ListDataSet(Class<T> beanClass, String idAttribute, List<T> data, IBeanAttributesDefinition definition) {
		this(beanClass, idAttribute);
		setData(data);
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = new ArrayList<T>(data);
	}

	public int size() {
		return data.size();
	}

	private String idOf(T bean) {
		return AbstractBeanAttributesFromPOJO.asString(MemoryQuery.attribute(bean, idAttribute));
	}

	@Override
	public T get(String id) {
		for (T bean : data)
			if (id != null && id.equals(idOf(bean)))
				return bean;
		return null;
	}

	@Override
	public Session getSession() {
		return HibernateUtil.getSession();
	}

	@Override
	public T insert(T bean) {
		data.add(bean);
		return bean;
	}

	@Override
	public T update(T bean) {
		T old = get(idOf(bean));
		if (old == null)
			data.add(bean);
		else
			data.set(data.indexOf(old), bean);
		return bean;
	}

	@Override
	public void delete(String id) {
		T bean = get(id);
		if (bean != null)
			data.remove(bean);
	}

	@Override
	public Query<T> query() {
		return new MemoryQuery<T>(beanClass, () -> new ArrayList<T>(data));
	}
}
