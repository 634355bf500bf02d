// Stand-in for the framework's operator joining the filters of a filter set.
package pt.bratevex.dif.model.dataset;

public enum ConditionOperator {
	AND, OR
}
