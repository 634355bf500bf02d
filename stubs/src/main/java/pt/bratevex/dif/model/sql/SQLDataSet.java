// Stand-in for the framework's data set of given SQL: runs the statement through the session's connection (an Oracle
// statement turned by OracleToH2 into one H2 runs); rows are GenericBeanAttributes, queried (filters, sorts, paging) in memory.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.MemoryQuery;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.utils.common.IBeanAttributesDefinition;

public class SQLDataSet implements IDataSet<GenericBeanAttributes> {

	private final Session session;

	private final String sql;

	private final SQLDialect dialect;

	public SQLDataSet(Session session, String sql, SQLDialect dialect) {
		this.session = session;
		this.sql = sql;
		this.dialect = dialect;
	}

	@SuppressWarnings("deprecation")
	public List<GenericBeanAttributes> rows() throws DataSetException {
		List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
		session.flush();
		Connection connection = session.connection();
		try (PreparedStatement statement = connection.prepareStatement(dialect == SQLDialect.ORACLE ? OracleToH2.toH2(connection, sql) : sql); ResultSet rs = bind(statement).executeQuery()) {
			ResultSetMetaData metadata = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= metadata.getColumnCount(); i++)
					row.put(metadata.getColumnLabel(i), rs.getObject(i));
				rows.add(new GenericBeanAttributes(row));
			}
		} catch (SQLException e) {
			throw new DataSetException(e);
		}
		return rows;
	}

	public IBeanAttributesDefinition getAttributesDefinition() {
		return null;
	}

	@Override
	public GenericBeanAttributes get(String id) {
		try {
			return query().equals("ID", id).singleValue();
		} catch (DataSetException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public GenericBeanAttributes insert(GenericBeanAttributes entity) throws DataSetException {
		throw new DataSetException("A SQL data set is read only");
	}

	@Override
	public GenericBeanAttributes update(GenericBeanAttributes entity) throws DataSetException {
		throw new DataSetException("A SQL data set is read only");
	}

	@Override
	public void delete(String id) throws DataSetException {
		throw new DataSetException("A SQL data set is read only");
	}

	@Override
	public Query<GenericBeanAttributes> query() {
		return new MemoryQuery<GenericBeanAttributes>(GenericBeanAttributes.class, this::rows);
	}

	/** The values of the statement's '?' markers, in order (a rule's own SQL). */
	private Object[] parameters = {};

	public SQLDataSet(Session session, String sql, SQLDialect dialect, Object... parameters) {
		this(session, sql, dialect);
		this.parameters = parameters;
	}

	private PreparedStatement bind(PreparedStatement statement) throws SQLException {
		for (int i = 0; i < parameters.length; i++)
			statement.setObject(i + 1, parameters[i] instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) parameters[i]).getTime()) : parameters[i]);
		return statement;
	}
}
