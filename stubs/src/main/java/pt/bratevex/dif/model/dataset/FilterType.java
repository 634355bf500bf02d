// Stand-in for the framework's filter kinds.
package pt.bratevex.dif.model.dataset;

public enum FilterType {
	EQUALS, IN, NOT_IN, LIKE, LESSER_OR_EQUALS_THAN, SQL, GREATER_OR_EQUALS_THAN, GREATER_THAN
}
