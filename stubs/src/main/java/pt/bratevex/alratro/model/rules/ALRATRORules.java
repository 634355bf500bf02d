// Stand-in for the data model's general rules.
package pt.bratevex.alratro.model.rules;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;

public class ALRATRORules {

	public static ALRATRORules getInstance(ISIGESInstance alratro) throws MissingContextException, RuleGroupException {
		return new ALRATRORules();
	}
}
