// Stand-in for the framework's data set of an entity, run on Hibernate over the thread's session.
package pt.bratevex.dif.model.dataset;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class HibernateDataSet<T> implements IDataSet<T> {

	protected final Class<T> entityClass;

	public HibernateDataSet(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	/** An id as text: a composite id is given as its parts joined by ':' in the order of the id class's fields. */
	protected Serializable parseId(String id) throws DataSetException {
		ClassMetadata metadata = HibernateUtil.getSessionFactory().getClassMetadata(entityClass);
		Type idType = metadata.getIdentifierType();
		if (!idType.isComponentType())
			return (Serializable) Values.convert(id, idType.getReturnedClass());
		try {
			Object key = idType.getReturnedClass().getDeclaredConstructor().newInstance();
			String[] parts = id.split(":", -1);
			int i = 0;
			for (Field field : idType.getReturnedClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				field.set(key, Values.convert(i < parts.length ? parts[i++] : null, field.getType()));
			}
			return (Serializable) key;
		} catch (ReflectiveOperationException e) {
			throw new DataSetException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T get(String id) {
		if (id == null)
			return null;
		try {
			return (T) getSession().get(entityClass, parseId(id));
		} catch (DataSetException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public Session getSession() {
		return HibernateUtil.getSession();
	}

	private interface Work {
		void run(Session session);
	}

	private void write(Work work) throws DataSetException {
		Session session = getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			work.run(session);
			session.flush();
			if (own != null)
				own.commit();
		} catch (RuntimeException e) {
			if (own != null)
				own.rollback();
			throw new DataSetException(e);
		}
	}

	@Override
	public T insert(final T entity) throws DataSetException {
		write(session -> session.save(entity));
		return entity;
	}

	@Override
	public T update(final T entity) throws DataSetException {
		write(session -> session.saveOrUpdate(entity));
		return entity;
	}

	@Override
	public void delete(final String id) throws DataSetException {
		final T entity = get(id);
		if (entity != null)
			write(session -> session.delete(entity));
	}

	@Override
	public void delete(final T entity) throws DataSetException {
		write(session -> session.delete(entity));
	}

	@Override
	public Query<T> query() {
		return new Query<T>(entityClass);
	}
}
