// Part of the database stand-in: turns an Oracle statement given to SQLDataSet into one H2 runs, for the four Oracle
// constructs H2 lacks (outer joins with (+), GROUP BY CUBE, PIVOT, package functions called without parentheses),
// wherever they stand; the rest of the statement is left as it is.
package pt.bratevex.dif.model.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitorAdapter;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitorAdapter;

class OracleToH2 {

	private static final int NO_JOIN = OldOracleJoinBinaryExpression.NO_ORACLE_JOIN;

	private final Connection connection;

	/** The functions the database holds, as SCHEMA.NAME. */
	private final Set<String> functions = new HashSet<String>();

	private OracleToH2(Connection connection) throws SQLException {
		this.connection = connection;
		try (Statement statement = connection.createStatement();
		        ResultSet rs = statement.executeQuery("SELECT ROUTINE_SCHEMA || '.' || ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES")) {
			while (rs.next())
				functions.add(rs.getString(1));
		}
	}

	static String toH2(Connection connection, String sql) throws SQLException {
		try {
			return new OracleToH2(connection).translate((Select) CCJSqlParserUtil.parse(sql)).toString();
		} catch (JSQLParserException e) {
			throw new SQLException(e);
		}
	}

	/** Every select, innermost first: its functions, outer joins and pivots in place, then a cube in its place. */
	private Select translate(Select statement) throws JSQLParserException, SQLException {
		ExpressionVisitorAdapter<Void> expressions = new ExpressionVisitorAdapter<Void>() {
			// a package function named without parentheses (an alias of the database) is called with none
			@Override
			public <S> Void visit(Column column, S context) {
				if (column.getTable() != null && functions.contains((column.getTable().getName() + "." + column.getColumnName()).toUpperCase()))
					column.setColumnName(column.getColumnName() + "()");
				return null;
			}
		};
		FromItemVisitorAdapter<Void> fromItems = new FromItemVisitorAdapter<Void>(expressions) {
			// the select's own visit, as the adapter's takes every parenthesised select for a plain one
			@Override
			public <S> Void visit(ParenthesedSelect select, S context) {
				return getSelectVisitor().visit(select, context);
			}
		};
		SelectVisitorAdapter<Void> selects = new SelectVisitorAdapter<Void>(expressions, fromItems) {
			@Override
			public <S> Void visit(PlainSelect select, S context) {
				super.visit(select, context);
				try {
					outerJoins(select);
					pivot(select);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return null;
			}

			@Override
			public <S> Void visit(ParenthesedSelect select, S context) {
				super.visit(select, context);
				return cube(select);
			}
		};
		expressions.setSelectVisitor(selects);
		fromItems.setSelectVisitor(selects);
		try {
			statement.accept(selects, null);
		} catch (IllegalStateException e) {
			throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getCause());
		}
		return cube(statement);
	}

	private static Void cube(ParenthesedSelect select) {
		try {
			select.setSelect(cube(select.getSelect()));
		} catch (JSQLParserException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** Each table whose columns carry (+) becomes a LEFT JOIN, with those conditions as its ON. */
	private static void outerJoins(PlainSelect select) {
		Map<String, List<Expression>> on = new LinkedHashMap<String, List<Expression>>();
		List<Expression> where = new ArrayList<Expression>();
		for (Expression condition : conjuncts(select.getWhere(), new ArrayList<Expression>())) {
			String table = outerTable(condition);
			if (table == null)
				where.add(condition);
			else
				on.computeIfAbsent(table, name -> new ArrayList<Expression>()).add(condition);
		}
		if (on.isEmpty())
			return;
		List<FromItem> items = new ArrayList<FromItem>();
		items.add(select.getFromItem());
		select.getJoins().forEach(join -> items.add(join.getRightItem()));
		FromItem first = null;
		List<Join> joins = new ArrayList<Join>();
		List<Join> outer = new ArrayList<Join>();
		for (FromItem item : items) {
			List<Expression> conditions = on.get(name(item));
			if (conditions != null)
				outer.add(new Join().withLeft(true).withRightItem(item).withOnExpression(and(conditions)));
			else if (first == null)
				first = item;
			else
				joins.add(new Join().withCross(true).withRightItem(item));
		}
		joins.addAll(outer);
		select.setFromItem(first);
		select.setJoins(joins);
		select.setWhere(and(where));
	}

	private static List<Expression> conjuncts(Expression condition, List<Expression> list) {
		if (condition instanceof AndExpression) {
			conjuncts(((AndExpression) condition).getLeftExpression(), list);
			conjuncts(((AndExpression) condition).getRightExpression(), list);
		} else if (condition != null)
			list.add(condition);
		return list;
	}

	private static Expression and(List<Expression> conditions) {
		Expression all = null;
		for (Expression condition : conditions)
			all = all == null ? condition : new AndExpression(all, condition);
		return all;
	}

	/** The table of the column that carries (+) in a comparison, which loses its (+); null when none does. */
	private static String outerTable(Expression condition) {
		if (!(condition instanceof OldOracleJoinBinaryExpression))
			return null;
		OldOracleJoinBinaryExpression comparison = (OldOracleJoinBinaryExpression) condition;
		// the parser marks a = b(+) as a left join and a(+) = b as a right one
		Expression outer = comparison.getOldOracleJoinSyntax() == OldOracleJoinBinaryExpression.ORACLE_JOIN_LEFT ? comparison.getRightExpression()
		        : comparison.getOldOracleJoinSyntax() == OldOracleJoinBinaryExpression.ORACLE_JOIN_RIGHT ? comparison.getLeftExpression() : null;
		comparison.setOldOracleJoinSyntax(NO_JOIN);
		for (Expression side : new Expression[] { comparison.getLeftExpression(), comparison.getRightExpression() })
			if (side instanceof Column && ((Column) side).getOldOracleJoinSyntax() != NO_JOIN) {
				((Column) side).setOldOracleJoinSyntax(NO_JOIN);
				outer = side;
			}
		return outer instanceof Column ? ((Column) outer).getTable().getName().toLowerCase() : null;
	}

	private static String name(FromItem item) {
		return (item.getAlias() != null ? item.getAlias().getName() : ((Table) item).getName()).toLowerCase();
	}

	/**
	 * PIVOT (agg(x) FOR col IN ('v1' a1, …)) on a source: one column agg(CASE WHEN col = 'v1' THEN x END) a1 per value,
	 * grouped by the source's other columns.
	 */
	private void pivot(PlainSelect select) throws SQLException, JSQLParserException {
		FromItem source = select.getFromItem();
		Pivot pivot = source.getPivot();
		if (pivot == null)
			return;
		source.setPivot(null);
		// Only the first aggregate and the first FOR column are read here, unlike Oracle's PIVOT,
		// which accepts several of each.
		Function aggregate = pivot.getFunctionItems().get(0).getExpression();
		Expression value = aggregate.getParameters().get(0);
		String column = pivot.getForColumns().get(0).getColumnName();
		List<String> others = new ArrayList<String>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + source)) {
			ResultSetMetaData metadata = statement.getMetaData();
			for (int i = 1; i <= metadata.getColumnCount(); i++)
				if (!metadata.getColumnLabel(i).equalsIgnoreCase(column) && !metadata.getColumnLabel(i).equalsIgnoreCase(value.toString()))
					others.add(metadata.getColumnLabel(i));
		}
		StringBuilder items = new StringBuilder(String.join(", ", others));
		// Every IN value needs an alias here, since its alias names the new column; Oracle also
		// accepts a value without one and names the column after the value.
		for (SelectItem<?> in : pivot.getSingleInItems())
			items.append(", ").append(aggregate.getName()).append("(CASE WHEN ").append(column).append(" = ").append(in.getExpression()).append(" THEN ")
			        .append(value).append(" END) ").append(in.getAlias().getName());
		FromItem pivoted = ((PlainSelect) CCJSqlParserUtil.parse("SELECT * FROM (SELECT " + items + " FROM " + source + " GROUP BY " + String.join(", ", others) + ")")).getFromItem();
		pivoted.setAlias(pivot.getAlias());
		select.setFromItem(pivoted);
	}

	/**
	 * GROUP BY CUBE(e1, …, en): the UNION ALL of the select grouped by each subset of the expressions; an expression of the
	 * select list left out of a grouping is NULL under the same name. As in Oracle, no grand total stands over no rows.
	 */
	@SuppressWarnings("unchecked")
	private static Select cube(Select select) throws JSQLParserException {
		if (!(select instanceof PlainSelect) || ((PlainSelect) select).getGroupBy() == null)
			return select;
		List<Expression> groupBy = ((PlainSelect) select).getGroupBy().getGroupByExpressionList();
		if (groupBy.size() != 1 || !(groupBy.get(0) instanceof Function) || !"cube".equalsIgnoreCase(((Function) groupBy.get(0)).getName()))
			return select;
		List<Expression> dimensions = new ArrayList<Expression>(((Function) groupBy.get(0)).getParameters());
		List<String> branches = new ArrayList<String>();
		for (int subset = (1 << dimensions.size()) - 1; subset >= 0; subset--) {
			PlainSelect branch = (PlainSelect) CCJSqlParserUtil.parse(select.toString());
			List<Expression> grouped = branch.getGroupBy().getGroupByExpressionList();
			grouped.clear();
			for (int i = 0; i < dimensions.size(); i++)
				if ((subset & 1 << i) != 0)
					grouped.add(dimensions.get(i));
				else
					for (SelectItem<?> item : branch.getSelectItems())
						if (item.getExpression().toString().equalsIgnoreCase(dimensions.get(i).toString())) {
							if (item.getAlias() == null)
								item.setAlias(new Alias(((Column) item.getExpression()).getColumnName(), false));
							((SelectItem<Expression>) item).setExpression(new NullValue());
						}
			if (grouped.isEmpty()) {
				branch.setGroupByElement(null);
				Expression rows = CCJSqlParserUtil.parseCondExpression("COUNT(*) > 0");
				branch.setHaving(branch.getHaving() == null ? rows : new AndExpression(branch.getHaving(), rows));
			}
			branches.add(branch.toString());
		}
		return (Select) CCJSqlParserUtil.parse(String.join(" UNION ALL ", branches));
	}
}
