// Stand-in for the framework's join kinds.
package pt.bratevex.dif.model.dataset;

public enum JoinType {
	NORMAL, LEFT_OUTER_JOIN
}
