// Stand-in for the framework's @ParameterBean annotation: a stage field holding an entity bean whose attributes are the parameters of a form.
package pt.bratevex.dif.dem.annotations.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParameterBean {

	String linkToForm() default "";

	/** Attributes (comma separated) the form requires. */
	String additionalRequiredFields() default "";

	RuleForAttribute[] rules() default {};
}
