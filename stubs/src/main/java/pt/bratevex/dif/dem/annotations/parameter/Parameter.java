// Stand-in for the framework's @Parameter annotation, read by the host stand-in at run time.
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Parameter {

	String linkToForm() default "";

	String constraints() default "";

	pt.bratevex.dif.dem.objects.parameters.ParameterScope scope() default pt.bratevex.dif.dem.objects.parameters.ParameterScope.REQUEST;

	String defaultValue() default "";

	boolean preventSQLInjection() default false;
}
