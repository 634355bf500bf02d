// Stand-in for the RuleGroupException error the module declares or catches.
package pt.bratevex.dif.rules.exceptions.rules;

public class RuleGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleGroupException(String message) {
		super(message);
	}

	public RuleGroupException(Throwable cause) {
		super(cause);
	}

	public RuleGroupException(String message, Throwable cause) {
		super(message, cause);
	}
}
