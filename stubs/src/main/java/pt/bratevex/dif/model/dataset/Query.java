// Stand-in for the framework's data set query, run as a Hibernate Criteria: filters on dotted attribute paths, joins, sorts and paging.
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.ComponentType;
import org.hibernate.type.Type;

import org.apache.commons.beanutils.PropertyUtils;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class Query<T> {

	/** Filters joined by one operator; nested sets allowed. */
	public static class FilterSet {

		public final ConditionOperator operator;

		public final List<Object> items = new ArrayList<Object>();

		public FilterSet(ConditionOperator operator) {
			this.operator = operator;
		}

		public FilterSet isNull(String attribute) {
			items.add(new Filter(attribute, FilterType.EQUALS, null));
			return this;
		}

		public FilterSet graterOrEqualsThan(String attribute, String value) {
			items.add(new Filter(attribute, FilterType.GREATER_OR_EQUALS_THAN, value));
			return this;
		}
	}

	protected final Class<T> entityClass;

	protected final FilterSet filters = new FilterSet(ConditionOperator.AND);

	protected final Map<String, JoinType> joins = new HashMap<String, JoinType>();

	protected final List<Sort> sorts = new ArrayList<Sort>();

	protected Integer firstResult, maxResults;

	protected final List<String> fields = new ArrayList<String>();

	protected boolean distinct;

	public Query(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public Query<T> addFilter(Filter filter) {
		filters.items.add(filter);
		return this;
	}

	public Query<T> addFilterSet(FilterSet set) {
		filters.items.add(set);
		return this;
	}

	public Query<T> equals(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.EQUALS, value));
	}

	/** Attribute among comma separated values. */
	public Query<T> in(String attribute, String values) {
		return addFilter(new Filter(attribute, FilterType.IN, values));
	}

	public Query<T> in(String attribute, java.util.Collection<?> values) {
		return in(attribute, pt.bratevex.utils.common.CollectionUtils.listToCommaSeparatedString(values));
	}

	public Query<T> graterThan(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.GREATER_THAN, value));
	}

	/** A set of filters joined by the operator, added to the query's filters. */
	public FilterSet filterSet(ConditionOperator operator) {
		FilterSet set = new FilterSet(operator);
		addFilterSet(set);
		return set;
	}

	public Query<T> startsWith(String attribute, String value) {
		return addFilter(new Filter(attribute, FilterType.LIKE, value + "%"));
	}

	public Query<T> addJoin(Object path, JoinType joinType) {
		joins.put(path.toString(), joinType);
		return this;
	}

	public Query<T> sortBy(String attribute, SortMode mode) {
		sorts.add(new Sort(mode, attribute));
		return this;
	}

	public Query<T> sortBy(String attribute) {
		return sortBy(attribute, SortMode.ASCENDING);
	}

	/** Reads only the given attributes (dotted paths too) into the beans asList() gives. */
	public Query<T> addField(String field) {
		fields.add(field);
		return this;
	}

	/** With fields: rows with the same values count once. */
	public Query<T> setDistinct(boolean distinct) {
		this.distinct = distinct;
		return this;
	}

	public Query<T> limitResults(Integer firstResult, Integer maxResults) {
		this.firstResult = firstResult;
		this.maxResults = maxResults;
		return this;
	}

	/** Builds the criteria: every association on a path gets an alias (left outer where the query joins so). */
	protected class Builder {

		final Criteria criteria = HibernateUtil.getSession().createCriteria(entityClass);

		final Map<String, String> aliases = new HashMap<String, String>();

		Class<T> entityClass() {
			return entityClass;
		}

		/** The criteria name of an attribute path, creating aliases for the associations on the way. */
		String resolve(String path) {
			String[] parts = path.split("\\.");
			ClassMetadata metadata = HibernateUtil.getSessionFactory().getClassMetadata(entityClass);
			String prefix = "", association = "";
			Type type = null;
			for (int i = 0; i < parts.length; i++) {
				String part = parts[i];
				type = type instanceof ComponentType ? subType((ComponentType) type, part)
				        : part.equals(metadata.getIdentifierPropertyName()) ? metadata.getIdentifierType() : metadata.getPropertyType(part);
				String name = prefix.isEmpty() ? part : prefix + "." + part;
				if (type.isAssociationType()) {
					association = association.isEmpty() ? part : association + "." + part;
					String alias = association.replace('.', '_');
					if (!aliases.containsKey(association)) {
						criteria.createAlias(name, alias, joins.get(association) == JoinType.NORMAL ? Criteria.INNER_JOIN : Criteria.LEFT_JOIN);
						aliases.put(association, alias);
					}
					prefix = alias;
					if (i < parts.length - 1) {
						String entityName = ((org.hibernate.type.AssociationType) type).getAssociatedEntityName((org.hibernate.engine.SessionFactoryImplementor) HibernateUtil.getSessionFactory());
						metadata = HibernateUtil.getSessionFactory().getClassMetadata(entityName);
						type = null;
					}
				} else
					prefix = name;
			}
			return prefix;
		}

		private Type subType(ComponentType component, String part) {
			String[] names = component.getPropertyNames();
			for (int i = 0; i < names.length; i++)
				if (names[i].equals(part))
					return component.getSubtypes()[i];
			throw new HibernateException("Unknown attribute " + part);
		}

		Class<?> typeOf(String path) {
			String[] parts = path.split("\\.");
			ClassMetadata metadata = HibernateUtil.getSessionFactory().getClassMetadata(entityClass);
			Type type = null;
			for (String part : parts) {
				if (type != null && type.isAssociationType()) {
					metadata = HibernateUtil.getSessionFactory().getClassMetadata(((org.hibernate.type.AssociationType) type)
					        .getAssociatedEntityName((org.hibernate.engine.SessionFactoryImplementor) HibernateUtil.getSessionFactory()));
					type = null;
				}
				type = type instanceof ComponentType ? subType((ComponentType) type, part)
				        : part.equals(metadata.getIdentifierPropertyName()) ? metadata.getIdentifierType() : metadata.getPropertyType(part);
			}
			return type.isAssociationType() ? null : type.getReturnedClass();
		}

		Criterion criterion(Filter filter) {
			if (filter.getType() == FilterType.SQL)
				return Restrictions.sqlRestriction(filter.getValue());
			if (filter instanceof FilterExtendedSQL)
				return ((FilterExtendedSQL) filter).toCriterion(this);
			String name = resolve(filter.getAttribute());
			Class<?> type = typeOf(filter.getAttribute());
			switch (filter.getType()) {
				case LIKE:
					return Restrictions.like(name, filter.getValue());
				case IN:
				case NOT_IN:
					List<Object> values = new ArrayList<Object>();
					for (String value : filter.getValue().split(","))
						values.add(Values.convert(value.trim(), type));
					Criterion in = Restrictions.in(name, values);
					return filter.getType() == FilterType.IN ? in : Restrictions.not(in);
				case LESSER_OR_EQUALS_THAN:
					return Restrictions.le(name, Values.convert(filter.getValue(), type));
				case GREATER_THAN:
					return Restrictions.gt(name, Values.convert(filter.getValue(), type));
				case GREATER_OR_EQUALS_THAN:
					return Restrictions.ge(name, Values.convert(filter.getValue(), type));
				default:
					return filter.getValue() == null ? Restrictions.isNull(name) : Restrictions.eq(name, Values.convert(filter.getValue(), type));
			}
		}

		Criterion criterion(FilterSet set) {
			Junction junction = set.operator == ConditionOperator.OR ? Restrictions.disjunction() : Restrictions.conjunction();
			for (Object item : set.items)
				junction.add(item instanceof Filter ? criterion((Filter) item) : criterion((FilterSet) item));
			return junction;
		}

		Criteria build() {
			for (String join : joins.keySet())
				resolve(join);
			for (Object item : filters.items)
				criteria.add(item instanceof Filter ? criterion((Filter) item) : criterion((FilterSet) item));
			return criteria;
		}
	}

	protected Criteria buildCriteria(boolean sorted) {
		Builder builder = new Builder();
		Criteria criteria = builder.build();
		if (sorted)
			for (Sort sort : sorts) {
				String name = builder.resolve(sort.getAttribute());
				criteria.addOrder(sort.getMode() == SortMode.DESCENDING ? Order.desc(name) : Order.asc(name));
			}
		return criteria;
	}

	@SuppressWarnings("unchecked")
	public List<T> asList() throws DataSetException {
		if (!fields.isEmpty())
			return fieldsAsList();
		try {
			Criteria criteria = buildCriteria(true);
			if (firstResult != null)
				criteria.setFirstResult(firstResult);
			if (maxResults != null)
				criteria.setMaxResults(maxResults);
			criteria.setResultTransformer(Criteria.ROOT_ENTITY);
			return criteria.list();
		} catch (RuntimeException e) {
			throw new DataSetException(e);
		}
	}

	public long count() throws DataSetException {
		try {
			Number count = (Number) buildCriteria(false).setProjection(Projections.rowCount()).uniqueResult();
			return count == null ? 0 : count.longValue();
		} catch (RuntimeException e) {
			throw new DataSetException(e);
		}
	}

	public T singleValue() throws DataSetException {
		List<T> list = asList();
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows of the fields only, each as a new bean of the entity class with those attributes set (the relations on the way created). */
	protected List<T> fieldsAsList() throws DataSetException {
		try {
			Builder builder = new Builder();
			Criteria criteria = builder.build();
			ProjectionList projection = Projections.projectionList();
			for (String field : fields)
				projection.add(Projections.property(builder.resolve(field)));
			criteria.setProjection(distinct ? Projections.distinct(projection) : projection);
			for (Sort sort : sorts) {
				String name = builder.resolve(sort.getAttribute());
				criteria.addOrder(sort.getMode() == SortMode.DESCENDING ? Order.desc(name) : Order.asc(name));
			}
			if (firstResult != null)
				criteria.setFirstResult(firstResult);
			if (maxResults != null)
				criteria.setMaxResults(maxResults);
			List<T> beans = new ArrayList<T>();
			for (Object row : criteria.list()) {
				Object[] values = fields.size() == 1 ? new Object[] { row } : (Object[]) row;
				T bean = entityClass.getDeclaredConstructor().newInstance();
				for (int i = 0; i < values.length; i++) {
					Object target = bean;
					String[] parts = fields.get(i).split("\\.");
					for (int p = 0; p < parts.length - 1; p++) {
						Object next = PropertyUtils.getProperty(target, parts[p]);
						if (next == null) {
							next = PropertyUtils.getPropertyType(target, parts[p]).getDeclaredConstructor().newInstance();
							PropertyUtils.setProperty(target, parts[p], next);
						}
						target = next;
					}
					PropertyUtils.setProperty(target, parts[parts.length - 1], values[i]);
				}
				beans.add(bean);
			}
			return beans;
		} catch (RuntimeException | ReflectiveOperationException e) {
			throw new DataSetException(e);
		}
	}
}
