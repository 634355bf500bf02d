// Stand-in for the framework's data set of one entity.
package pt.bratevex.dif.model.dataset;

import org.hibernate.Session;

public interface IDataSet<T> {

	T get(String id);

	Session getSession();

	T insert(T entity) throws DataSetException;

	Query<T> query();

	T update(T entity) throws DataSetException;

	void delete(String id) throws DataSetException;

	/** Deletes a bean read from this data set. */
	default void delete(T entity) throws DataSetException {
		throw new DataSetException("Delete of a bean not supported by " + getClass().getSimpleName());
	}
}
