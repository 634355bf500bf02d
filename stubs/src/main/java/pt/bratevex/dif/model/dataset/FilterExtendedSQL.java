// Stand-in for the framework's SQL filter whose {placeholders} name entity attributes: each becomes the attribute's column.
package pt.bratevex.dif.model.dataset;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.persister.entity.AbstractEntityPersister;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class FilterExtendedSQL extends Filter {

	private final String[] placeholders;

	/** @param placeholders pairs of placeholder name and attribute name */
	public FilterExtendedSQL(String sql, String[] placeholders) {
		super(null, FilterType.EQUALS, sql);
		this.placeholders = placeholders;
	}

	Criterion toCriterion(Query<?>.Builder builder) {
		AbstractEntityPersister persister = (AbstractEntityPersister) HibernateUtil.getSessionFactory().getClassMetadata(builder.entityClass());
		String sql = getValue();
		for (int i = 0; i + 1 < placeholders.length; i += 2)
			sql = sql.replace("{" + placeholders[i] + "}", "{alias}." + persister.getPropertyColumnNames(placeholders[i + 1])[0]);
		return Restrictions.sqlRestriction(sql);
	}
}
