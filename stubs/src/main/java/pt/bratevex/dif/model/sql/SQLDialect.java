// Stand-in for the framework's SQL dialects of given SQL.
package pt.bratevex.dif.model.sql;

public enum SQLDialect {
	ORACLE
}
