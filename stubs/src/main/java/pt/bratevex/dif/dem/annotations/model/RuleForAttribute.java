// Stand-in for the framework's @RuleForAttribute annotation: a parameter rule on one attribute of a @ParameterBean.
package pt.bratevex.dif.dem.annotations.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuleForAttribute {

	String attributeID();

	String ruleId();

	String value() default "";

	ParameterRuleAction action() default ParameterRuleAction.HIDE;

	String[] parameters() default {};
}
