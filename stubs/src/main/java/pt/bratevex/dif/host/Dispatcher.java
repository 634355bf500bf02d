// Part of the host stand-in: runs a request (login, page, ajax, doc) for a session, with access control, and gives the response.
package pt.bratevex.dif.host;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Session;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.entities.wizard.AbstractWizardStage;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryManagerImpl;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class Dispatcher {

	public static class Response {

		public int status = 200;

		public String contentType = "application/json; charset=UTF-8";

		public byte[] body;

		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	public final EntityModel model;

	public Dispatcher(EntityModel model) {
		this.model = model;
	}

	private static Response json(int status, Object value, boolean keepNulls) {
		Response response = new Response();
		response.status = status;
		response.body = Json.write(value, keepNulls).getBytes(StandardCharsets.UTF_8);
		return response;
	}

	private static Response error(int status, String message) {
		return json(status, Collections.singletonMap("error", message), true);
	}

	/** Runs one request: action is login, logout, page, ajax or doc. */
	public Response handle(String action, Map<String, Object> parameters, DIFSession session, RESTAction restAction) {
		try {
			switch (action) {
				case "login":
					return login(String.valueOf(parameters.get("user")), session);
				case "logout":
					session.setUser(null);
					return json(200, Collections.singletonMap("logout", true), true);
				case "page":
				case "ajax":
				case "doc":
					return stage(action, parameters, session, restAction);
				default:
					return error(404, "Unknown action " + action);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return error(500, e.getClass().getSimpleName() + ": " + e.getMessage());
		} finally {
			HibernateUtil.closeSession();
		}
	}

	/** The sign-in stand-in: the user's groups and profile keys come from the stand-in's DIF_USERS table; no password. */
	@SuppressWarnings("deprecation")
	private Response login(String userId, DIFSession session) throws Exception {
		Session hibernate = HibernateUtil.getSession();
		Connection connection = hibernate.connection();
		session.setUser(null);
		try (PreparedStatement statement = connection.prepareStatement("select GROUPS, PROFILE from DIF_USERS where USER_ID = ?")) {
			statement.setString(1, userId);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					return error(403, "Unknown user " + userId);
				Set<String> groups = new TreeSet<String>();
				for (String group : rs.getString(1).split(","))
					groups.add(group.trim());
				Map<String, String> profile = new LinkedHashMap<String, String>();
				if (rs.getString(2) != null)
					for (String pair : rs.getString(2).split(",(?=\\s*\\w+=)"))
						if (pair.contains("="))
							profile.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
				session.setUser(new DIFUser(userId, groups, profile));
				Map<String, Object> result = new LinkedHashMap<String, Object>();
				result.put("user", userId);
				result.put("groups", groups);
				result.put("profile", profile);
				return json(200, result, true);
			}
		}
	}

	/** The groups allowed in a stage: its own @AccessControl, else its service's; null when anybody may. */
	public Set<String> allowedGroups(Class<?> stageClass) {
		AccessControl access = stageClass.getAnnotation(AccessControl.class);
		if (access == null) {
			String service = stageClass.getAnnotation(StageDefinition.class).service();
			if (EntityModel.CONFIG_SERVICE.equals(service))
				return Collections.singleton("Administrators");
			Class<?> serviceClass = model.services.get(service);
			if (serviceClass == null)
				return Collections.emptySet();
			access = serviceClass.getAnnotation(AccessControl.class);
		}
		if (access == null)
			return null;
		Set<String> groups = new HashSet<String>();
		for (String group : access.groups())
			for (String name : group.split(","))
				if (!name.trim().isEmpty())
					groups.add(name.trim());
		return groups;
	}

	private boolean allowed(Class<?> stageClass, DIFSession session) {
		Set<String> groups = allowedGroups(stageClass);
		if (groups == null)
			return true;
		if (session.getUser() == null)
			return false;
		return groups.isEmpty() || !Collections.disjoint(groups, session.getUser().getGroups());
	}

	private Response stage(String action, Map<String, Object> parameters, DIFSession session, RESTAction restAction) throws Exception {
		if ("doc".equals(action) && parameters.get("stage") == null && parameters.get("docID") != null)
			return repositoryDocument(parameters.get("docID").toString(), session);
		String stageName = String.valueOf(parameters.get("stage"));
		Class<?> stageClass = model.stages.get(stageName);
		for (String name : model.stages.keySet())
			if (stageClass == null && name.equalsIgnoreCase(stageName))
				stageClass = model.stages.get(name);
		if (stageClass == null)
			return error(404, "Unknown stage " + stageName);
		if (!allowed(stageClass, session))
			return error(403, "Access denied to " + stageName);
		if ("ajax".equals(action))
			parameters.putIfAbsent("ajax_mode", "true");
		DIFContext context = new DIFContext(stageClass.getSimpleName(), new DIFRequest(parameters, restAction, session));
		String form = parameters.get(StageRunner.FORM_SUBMIT) == null ? null : parameters.get(StageRunner.FORM_SUBMIT).toString();
		// a wizard's step checks its form before @Init and submits it in the wizard's own navigation
		boolean wizard = "page".equals(action) && AbstractWizardStage.class.isAssignableFrom(stageClass);
		StageRunner runner = new StageRunner(model, stageClass, context, wizard ? form : null);
		if ("page".equals(action)) {
			if (form != null && !wizard)
				submit(runner, form);
			for (Method method : StageRunner.methods(stageClass, Execute.class))
				runner.invoke(method);
			runner.saveSessionParameters();
			Response response = json(200, page(runner), true);
			response.headers.putAll(runner.context.headers);
			return response;
		}
		String event = String.valueOf(parameters.get("_event"));
		if ("doc".equals(action)) {
			for (Method method : StageRunner.methods(stageClass, OnDocument.class))
				if (method.getAnnotation(OnDocument.class).value().equals(event)) {
					IDocumentResponse document = (IDocumentResponse) runner.invoke(method);
					if (document == null)
						return error(404, "No document");
					Response response = new Response();
					response.contentType = document.getMimeType();
					response.body = document.getContent();
					response.headers.put("Content-Disposition", "attachment; filename=\"" + document.getFileName() + "\"");
					return response;
				}
			return error(404, "Unknown document event " + event);
		}
		for (Method method : StageRunner.methods(stageClass, OnAJAXSubmit.class))
			if (method.getAnnotation(OnAJAXSubmit.class).value().equals(event)) {
				validate(runner, event);
				if (runner.errors.hasErrors())
					return json(400, Collections.singletonMap("errors", runner.errors.getErrors()), true);
				return ajax(runner, runner.invoke(method));
			}
		for (Method method : StageRunner.methods(stageClass, OnAJAX.class)) {
			String id = method.getAnnotation(OnAJAX.class).value();
			if ((id.isEmpty() ? method.getName() : id).equals(event))
				return ajax(runner, runner.invoke(method));
		}
		return error(404, "Unknown AJAX event " + event);
	}

	private Response ajax(StageRunner runner, Object result) throws Exception {
		Object value = result instanceof IJSONResponse ? ((IJSONResponse) result).getResponse(runner.context) : result;
		runner.saveSessionParameters();
		Response response = json(200, value, !runner.context.purgeNulls);
		response.headers.putAll(runner.context.headers);
		return response;
	}

	/** The document listener ("doc?docID=<id>"): a repository document the session was authorised to download. */
	private Response repositoryDocument(String id, DIFSession session) throws Exception {
		DocumentRepositoryManagerImpl repository = (DocumentRepositoryManagerImpl) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		DocumentRepositoryEntry document = id.matches("\\d+") ? repository.getAuthorizedDocument(session, Long.valueOf(id)) : null;
		if (document == null)
			return error(404, "No document");
		Response response = new Response();
		response.contentType = document.getMimeType() == null ? "application/octet-stream" : document.getMimeType();
		response.body = document.getBytes();
		response.headers.put("Content-Disposition", "attachment; filename=\"" + document.getFileName() + "\"");
		return response;
	}

	/** A form's parameter checks, then its validation logic. */
	private void validate(StageRunner runner, String form) throws Exception {
		runner.validateForm(form);
		for (Method method : StageRunner.methods(runner.stage.getClass(), OnSubmitValidationLogic.class))
			if (Arrays.asList(method.getAnnotation(OnSubmitValidationLogic.class).value().split(",")).contains(form))
				runner.invoke(method);
	}

	/** A form submit: its checks and validation logic, then (without errors) its submit handlers. */
	private void submit(StageRunner runner, String form) throws Exception {
		validate(runner, form);
		if (!runner.errors.hasErrors())
			for (Method method : StageRunner.methods(runner.stage.getClass(), OnSubmit.class))
				if (Arrays.asList(method.getAnnotation(OnSubmit.class).value().split(",")).contains(form))
					runner.invoke(method);
	}

	/** What a page shows: the stage results, the view's getters, messages, parameter errors and a redirect. */
	private Map<String, Object> page(StageRunner runner) {
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		for (Method method : runner.stage.getClass().getMethods())
			if (method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())
			        && (method.getName().startsWith("get") || method.getName().startsWith("is")) && method.getAnnotations().length == 0)
				try {
					view.put(method.getName(), method.invoke(runner.stage));
				} catch (Exception e) {
					view.put(method.getName(), "error: " + (e.getCause() == null ? e : e.getCause()));
				}
		// the view shows the stage's parameters too (forms bound to them)
		Map<String, Object> parameters = new LinkedHashMap<String, Object>();
		for (java.lang.reflect.Field field : StageRunner.fields(runner.stage.getClass()))
			if (field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.parameter.Parameter.class)
			        || field.isAnnotationPresent(pt.bratevex.dif.dem.annotations.model.ParameterBean.class))
				try {
					parameters.put(field.getName(), field.get(runner.stage));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
		// a stage that redirects shows no view
		if (runner.context.redirect != null) {
			view.clear();
			parameters.clear();
		}
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("stage", runner.context.stage);
		page.put("results", runner.context.results);
		page.put("messages", runner.context.messages);
		page.put("errors", runner.errors.getErrors());
		page.put("redirect", runner.context.redirect);
		page.put("view", view);
		page.put("parameters", parameters);
		return page;
	}
}
