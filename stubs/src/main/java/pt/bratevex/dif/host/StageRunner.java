// Part of the host stand-in: a stage's lifecycle for one request (creation, injection, parameters and their checks, @Init, handlers).
package pt.bratevex.dif.host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.parameter.CustomParameters;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.model.RuleForAttribute;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.parameter.Rules;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.objects.parameters.IEditableParameter;
import pt.bratevex.dif.dem.objects.parameters.IParameters;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Values;

public class StageRunner {

	public static final String FORM_SUBMIT = "_formsubmitname";

	private final EntityModel model;

	public final DIFContext context;

	public final ParameterErrors errors = new ParameterErrors();

	public final Object stage;

	public StageRunner(EntityModel model, Class<?> stageClass, DIFContext context) throws Exception {
		this(model, stageClass, context, null);
	}

	/** With a submitted form, its parameters are checked before @Init (as a wizard step's @Init reads their errors). */
	public StageRunner(EntityModel model, Class<?> stageClass, DIFContext context, String form) throws Exception {
		this.model = model;
		this.context = context;
		java.lang.reflect.Constructor<?> constructor = stageClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		this.stage = constructor.newInstance();
		inject();
		customizeParameters();
		if (form != null)
			validateForm(form);
		for (Method method : methods(stageClass, Init.class))
			invoke(method);
	}

	/** The class and its superclasses, the top one first. */
	static List<Class<?>> hierarchy(Class<?> c) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (; c != null && c != Object.class; c = c.getSuperclass())
			classes.add(0, c);
		return classes;
	}

	static List<Field> fields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> k : hierarchy(c))
			for (Field field : k.getDeclaredFields()) {
				field.setAccessible(true);
				fields.add(field);
			}
		return fields;
	}

	/** Methods with the annotation, superclasses' first; an overridden method counts once. */
	static List<Method> methods(Class<?> c, Class<? extends Annotation> annotation) {
		List<Method> methods = new ArrayList<Method>();
		List<String> seen = new ArrayList<String>();
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
			for (Method method : k.getDeclaredMethods())
				if (method.isAnnotationPresent(annotation) && !seen.contains(method.getName() + Arrays.toString(method.getParameterTypes()))) {
					seen.add(method.getName() + Arrays.toString(method.getParameterTypes()));
					method.setAccessible(true);
					methods.add(0, method);
				}
		return methods;
	}

	/** Calls a handler, handing the context to parameters that take one. */
	public Object invoke(Method method) throws Exception {
		Object[] arguments = new Object[method.getParameterCount()];
		for (int i = 0; i < arguments.length; i++)
			if (method.getParameterTypes()[i].isAssignableFrom(DIFContext.class))
				arguments[i] = context;
		try {
			Object result = method.invoke(stage, arguments);
			saveSessionParameters();
			return result;
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** The stage's messages: its own file and those of its superclasses and included stages. */
	public static Map<String, String> messages(EntityModel model, Class<?> stageClass) {
		Map<String, String> messages = new HashMap<String, String>();
		List<Class<?>> classes = hierarchy(stageClass);
		IncludeMessagesFromStages include = stageClass.getAnnotation(IncludeMessagesFromStages.class);
		if (include != null)
			for (String stageName : include.value())
				if (model.stages.containsKey(stageName))
					classes.addAll(0, hierarchy(model.stages.get(stageName)));
		for (Class<?> k : classes)
			try (InputStream in = k.getResourceAsStream(k.getSimpleName() + ".properties")) {
				if (in != null) {
					Properties properties = new Properties();
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String key : properties.stringPropertyNames())
						messages.put(key, properties.getProperty(key));
				}
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		return messages;
	}

	private void inject() throws Exception {
		Map<String, Object> parameters = context.getRequest().getParameters();
		for (Field field : fields(stage.getClass())) {
			if (field.isAnnotationPresent(Context.class))
				field.set(stage, context);
			else if (field.isAnnotationPresent(InjectMessages.class))
				field.set(stage, messages(model, stage.getClass()));
			else if (field.isAnnotationPresent(InjectALRATRO.class))
				field.set(stage, DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(null));
			else if (field.isAnnotationPresent(InjectParameterErrors.class))
				field.set(stage, errors);
			else if (field.isAnnotationPresent(com.google.inject.Inject.class))
				field.set(stage, DIFIoCRegistry.getRegistry().getImplementation(field.getType()));
			else if (field.isAnnotationPresent(Parameter.class))
				parameter(field, parameters);
			else if (field.isAnnotationPresent(ParameterBean.class))
				parameterBean(field, parameters);
			else
				for (Annotation annotation : field.getAnnotations())
					if (annotation.annotationType().getPackage() == InjectALRATRO.class.getPackage())
						// @InjectAluno, @InjectEntidade, ...: the user profile class builds itself from the context
						field.set(stage, field.getType().getMethod("fromContext", IDIFContext.class).invoke(null, context));
		}
	}

	private void parameter(Field field, Map<String, Object> parameters) throws IllegalAccessException {
		Parameter parameter = field.getAnnotation(Parameter.class);
		Object value = parameters.get(field.getName());
		String key = "parameter:" + context.getStage() + ":" + field.getName();
		if (parameter.scope() == ParameterScope.SESSION) {
			if (value != null)
				context.getSession().addAttribute(key, value);
			else
				value = context.getSession().getAttribute(key);
		}
		if (value == null && !parameter.defaultValue().isEmpty())
			value = parameter.defaultValue();
		// a required parameter of no form is asked of every request
		if (value == null && parameter.linkToForm().isEmpty() && Arrays.asList(parameter.constraints().split("\\s*,\\s*")).contains("required"))
			errors.addParameterError(field.getName(), new ParameterError("Required", ParameterErrorType.MISSING));
		if (value == null || field.getType().isInstance(value)) {
			if (value != null || !field.getType().isPrimitive())
				field.set(stage, value);
			return;
		}
		try {
			field.set(stage, Values.convert(value.toString(), field.getType()));
		} catch (RuntimeException e) {
			errors.addParameterError(field.getName(), new ParameterError("Invalid value: " + value, ParameterErrorType.CONVERSION));
		}
	}

	/** A parameter's @Rule and @Rules. */
	private static List<Rule> rules(Field field) {
		List<Rule> rules = new ArrayList<Rule>();
		if (field.isAnnotationPresent(Rule.class))
			rules.add(field.getAnnotation(Rule.class));
		if (field.isAnnotationPresent(Rules.class))
			Collections.addAll(rules, field.getAnnotation(Rules.class).value());
		return rules;
	}

	/** The parameter depends (through a "dependent" rule) on another one: that rule, not its own "required", asks for it. */
	private boolean dependent(String name) {
		for (Field field : fields(stage.getClass())) {
			for (Rule rule : rules(field))
				if ("dependent".equals(rule.ruleId()) && Arrays.asList(String.join(",", rule.parameters()).split("\\s*,\\s*")).contains(name))
					return true;
		}
		return false;
	}

	/** A bean's attribute a form can carry: a plain value, not a relation or a collection. */
	public static boolean plainAttribute(java.beans.PropertyDescriptor property) {
		Class<?> type = property.getPropertyType();
		return type != null && property.getWriteMethod() != null && (type.isPrimitive() || type.getName().startsWith("java.")) && !java.util.Collection.class.isAssignableFrom(type);
	}

	/** A @ParameterBean: a new bean of the field's type holding the request's values of its attributes; untouched when none is sent. */
	private void parameterBean(Field field, Map<String, Object> parameters) throws Exception {
		Object bean = null;
		for (java.beans.PropertyDescriptor property : org.apache.commons.beanutils.PropertyUtils.getPropertyDescriptors(field.getType())) {
			Object value = parameters.get(property.getName());
			if (value == null || !plainAttribute(property))
				continue;
			if (bean == null)
				bean = field.getType().getDeclaredConstructor().newInstance();
			try {
				property.getWriteMethod().invoke(bean, Values.convert(value.toString(), property.getPropertyType()));
			} catch (RuntimeException e) {
				errors.addParameterError(property.getName(), new ParameterError("Invalid value: " + value, ParameterErrorType.CONVERSION));
			}
		}
		if (bean != null)
			field.set(stage, bean);
	}

	/** Checks the required attributes and the attribute rules of the @ParameterBean linked to a submitted form. */
	void validateParameterBeans(String form, Map<String, Object> parameters) {
		for (Field field : fields(stage.getClass())) {
			ParameterBean bean = field.getAnnotation(ParameterBean.class);
			if (bean == null || !form.equals(bean.linkToForm()))
				continue;
			for (String required : bean.additionalRequiredFields().split(","))
				if (!required.trim().isEmpty() && (parameters.get(required.trim()) == null || parameters.get(required.trim()).toString().trim().isEmpty()))
					errors.addParameterError(required.trim(), new ParameterError("Required", ParameterErrorType.MISSING));
			for (RuleForAttribute rule : bean.rules()) {
				Object value = parameters.get(rule.attributeID());
				if ("dependent".equals(rule.ruleId()) && value != null && Arrays.asList(rule.value().split(",")).contains(value.toString()))
					for (String dependent : rule.parameters())
						if (parameters.get(dependent.trim()) == null || parameters.get(dependent.trim()).toString().trim().isEmpty())
							errors.addParameterError(dependent.trim(), new ParameterError("Required", ParameterErrorType.RULE));
			}
		}
	}

	/** Checks the constraints and rules of the parameters linked to a submitted form. */
	public void validateForm(String form) {
		Map<String, Object> parameters = context.getRequest().getParameters();
		for (Field field : fields(stage.getClass())) {
			Parameter parameter = field.getAnnotation(Parameter.class);
			if (parameter == null || !form.equals(parameter.linkToForm()))
				continue;
			Object value = parameters.get(field.getName());
			String text = value == null ? null : value.toString();
			for (String constraint : constraints(field, parameter).split(",")) {
				constraint = constraint.trim();
				String error = null;
				if (constraint.equals("required") && (text == null || text.trim().isEmpty()) && !dependent(field.getName()))
					errors.addParameterError(field.getName(), new ParameterError("Required", ParameterErrorType.MISSING));
				else if (text == null || text.isEmpty())
					continue;
				else if (constraint.startsWith("maxsize=") && text.length() > Integer.parseInt(constraint.substring(8)))
					error = "Too long";
				else if (constraint.equals("numeric") && !text.matches("-?\\d+([.,]\\d+)?"))
					error = "Not a number";
				else if (constraint.equals("email") && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					error = "Invalid e-mail";
				else if (constraint.equals("date"))
					try {
						Values.convert(text, java.util.Date.class);
					} catch (IllegalArgumentException e) {
						error = "Invalid date";
					}
				if (error != null)
					errors.addParameterError(field.getName(), new ParameterError(error, ParameterErrorType.VALIDATOR));
			}
			for (Rule rule : rules(field))
				if ("dependent".equals(rule.ruleId()) && text != null && Arrays.asList(String.join(",", rule.value()).split(",")).contains(text))
					for (String dependent : String.join(",", rule.parameters()).split(","))
						if (parameters.get(dependent.trim()) == null || parameters.get(dependent.trim()).toString().trim().isEmpty())
							errors.addParameterError(dependent.trim(), new ParameterError("Required", ParameterErrorType.RULE));
		}
		validateParameterBeans(form, parameters);
	}

	/** Parameters made required or optional for this request by the stage's @CustomParameters methods. */
	private final Map<String, Boolean> required = new HashMap<String, Boolean>();

	/** Runs the stage's @CustomParameters methods on its parameters. */
	private void customizeParameters() throws Exception {
		final Map<String, Field> stageParameters = new HashMap<String, Field>();
		for (Field field : fields(stage.getClass()))
			if (field.isAnnotationPresent(Parameter.class))
				stageParameters.put(field.getName(), field);
		IParameters parameters = () -> id -> {
			if (!stageParameters.containsKey(id))
				throw new ParameterException("Unknown parameter " + id);
			return (IEditableParameter) isRequired -> required.put(id, isRequired);
		};
		for (Method method : methods(stage.getClass(), CustomParameters.class))
			try {
				method.invoke(stage, parameters);
			} catch (InvocationTargetException e) {
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
	}

	/** A parameter's constraints, with "required" as a @CustomParameters method left it. */
	private String constraints(Field field, Parameter parameter) {
		String constraints = parameter.constraints();
		if (!required.containsKey(field.getName()))
			return constraints;
		StringBuilder result = new StringBuilder(required.get(field.getName()) ? "required" : "");
		for (String constraint : constraints.split(","))
			if (!constraint.trim().isEmpty() && !constraint.trim().equals("required"))
				result.append(result.length() > 0 ? "," : "").append(constraint.trim());
		return result.toString();
	}

	/** Keeps the SESSION parameters' values as the stage left them, for the session's next requests. */
	public void saveSessionParameters() throws IllegalAccessException {
		for (Field field : fields(stage.getClass())) {
			Parameter parameter = field.getAnnotation(Parameter.class);
			if (parameter != null && parameter.scope() == ParameterScope.SESSION)
				context.getSession().addAttribute("parameter:" + context.getStage() + ":" + field.getName(), field.get(stage));
		}
	}
}
