// The host stand-in's start: creates the database (schema, stand-in tables, data), registers the IoC modules and the configuration
// points, runs the applications' @Init, publishes the module's web services and serves the HTTP front (login, page, ajax, doc) on 127.0.0.1.
package pt.bratevex.dif.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jws.WebService;
import javax.persistence.Entity;
import javax.xml.ws.Endpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import pt.bratevex.alratro.model.ALRATROInstanceImpl;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.PropertiesConfigurations;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.ioc.IoCRegistry;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class Host {

	public static final String MODULE_PACKAGE = "pt.bratevex.alratro.entities";

	/** The settings: host.properties on the class path, each overridable by a system property of the same name. */
	public static String setting(String name) {
		if (System.getProperty(name) != null)
			return System.getProperty(name);
		Properties properties = new Properties();
		try (InputStream in = Host.class.getResourceAsStream("/host.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties.getProperty(name);
	}

	/** Runs the .sql files of a class path folder, in name order; statements end with ';' at the end of a line. */
	static void runScripts(Connection connection, String folder) throws Exception {
		URL url = Thread.currentThread().getContextClassLoader().getResource(folder);
		if (url == null)
			return;
		File[] files = new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".sql"));
		Arrays.sort(files);
		for (File file : files) {
			StringBuilder script = new StringBuilder();
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().startsWith("--"))
					script.append(line).append('\n');
			for (String sql : script.toString().split(";\\s*\n"))
				if (!sql.trim().isEmpty())
					try (Statement statement = connection.createStatement()) {
						statement.execute(sql);
					} catch (SQLException e) {
						throw new SQLException(file.getName() + ": " + e.getMessage(), e);
					}
		}
	}

	/** Creates the database: the project's schema, the stand-in's tables and functions and, with data, the stand-in's content. */
	public static void createDatabase(boolean withData) throws Exception {
		try (Connection connection = DriverManager.getConnection(setting("db.url"), "sa", "")) {
			runScripts(connection, "db");
			runScripts(connection, "stubdb");
			if (withData)
				runScripts(connection, "stubdata");
		}
	}

	/** Starts everything but the HTTP front on the database already created. */
	public static Dispatcher startServices() throws Exception {
		String url = setting("db.url");
		List<Class<?>> entities = new ArrayList<Class<?>>();
		for (String pkg : new String[] { "pt.bratevex.alratro.model.data", "pt.bratevex.dif.dem.managers.impl.model.data" })
			for (Class<?> c : EntityModel.scan(pkg))
				if (c.isAnnotationPresent(Entity.class))
					entities.add(c);
		HibernateUtil.configure(url, entities);

		final EntityModel model = new EntityModel(MODULE_PACKAGE);
		IoCRegistry registry = IoCRegistry.getInstance();
		registry.clear();
		ConfigurationInstances.clear();
		IoCBinder binder = new IoCBinder(registry);
		binder.bindInstance(IConfigurations.class, new PropertiesConfigurations());
		binder.bindInstance(ISIGESInstanceInitializer.class, instanceId -> new ALRATROInstanceImpl(instanceId));
		binder.bindInstance(IRegistrationManager.class, applicationId -> model.applications.containsKey(applicationId));
		binder.bindInstance(IDEMManager.class, new HostStages(model));
		binder.bindInstance(IMessageManager.class, new HostStages(model));
		for (Class<?> c : EntityModel.scan("pt.bratevex"))
			if (IIoCModule.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
				((IIoCModule) c.getDeclaredConstructor().newInstance()).configure(binder);
			else if (c.isAnnotationPresent(ConfigID.class) && c.isAnnotationPresent(ConfigSectionID.class))
				ConfigurationInstances.addPoint(c);

		try {
			for (Class<?> application : model.applications.values()) {
				java.lang.reflect.Constructor<?> constructor = application.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object instance = constructor.newInstance();
				for (Method method : StageRunner.methods(application, Init.class))
					method.invoke(instance);
				System.out.println("Application " + application.getSimpleName() + " started");
			}
		} finally {
			HibernateUtil.closeSession();
		}
		return new Dispatcher(model);
	}

	static Map<String, Object> parse(String text, Map<String, Object> into) {
		if (text != null)
			for (String pair : text.split("&"))
				if (!pair.isEmpty()) {
					int equals = pair.indexOf('=');
					String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
					into.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
		return into;
	}

	/** A form with files: its fields as text, its files as documents for the repository. */
	static void multipart(byte[] raw, String type, Map<String, Object> into) {
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				if (fileName.isEmpty())
					continue;
				DocumentRepositoryEntry document = new DocumentRepositoryEntry();
				document.setFileName(fileName);
				java.util.regex.Matcher mimeType = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
				document.setMimeType(mimeType.find() ? mimeType.group(1).trim() : "application/octet-stream");
				document.setBytes(content.getBytes(StandardCharsets.ISO_8859_1));
				into.put(name, document);
			} else
				into.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Serves the HTTP front until the process ends. */
	public static HttpServer serve(final Dispatcher dispatcher, int port) throws IOException {
		final Map<String, DIFSession> sessions = new ConcurrentHashMap<String, DIFSession>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String sessionId = cookie != null && cookie.contains("DIFSESSION=") ? cookie.replaceAll(".*DIFSESSION=([^;]*).*", "$1") : null;
			if (sessionId == null || !sessions.containsKey(sessionId)) {
				sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, new DIFSession());
				exchange.getResponseHeaders().add("Set-Cookie", "DIFSESSION=" + sessionId + "; Path=/");
			}
			Map<String, Object> parameters = parse(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<String, Object>());
			byte[] raw = exchange.getRequestBody().readAllBytes();
			String body = new String(raw, StandardCharsets.UTF_8);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("json"))
				parameters.putAll(Json.parseObject(body));
			else if (type != null && type.startsWith("multipart/form-data"))
				multipart(raw, type, parameters);
			else
				parse(body, parameters);
			String action = exchange.getRequestURI().getPath().replaceAll("^/+", "");
			Dispatcher.Response response = dispatcher.handle(action, parameters, sessions.get(sessionId), RESTAction.valueOf(exchange.getRequestMethod()));
			exchange.getResponseHeaders().add("Content-Type", response.contentType);
			response.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
			exchange.sendResponseHeaders(response.status, response.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response.body);
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return server;
	}

	/**
	 * Publishes each web service class of the module with JAX-WS at http://127.0.0.1:<port>/ws/<SimpleName>, one instance with its
	 * {@code @Inject} fields from the registry; each call runs on its own session, ended after the call.
	 */
	public static List<Endpoint> publishWebServices(int port) throws Exception {
		final ExecutorService pool = Executors.newCachedThreadPool();
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		for (Class<?> c : EntityModel.scan(MODULE_PACKAGE))
			if (c.isAnnotationPresent(WebService.class) && !c.isInterface()) {
				Object service = c.getDeclaredConstructor().newInstance();
				IoCRegistry.getInstance().injectMembers(service);
				Endpoint endpoint = Endpoint.create(service);
				endpoint.setExecutor(call -> pool.execute(() -> {
					try {
						call.run();
					} finally {
						HibernateUtil.closeSession();
					}
				}));
				String address = "http://127.0.0.1:" + port + "/ws/" + c.getSimpleName();
				endpoint.publish(address);
				endpoints.add(endpoint);
				System.out.println("Web service " + c.getSimpleName() + " published at " + address);
			}
		return endpoints;
	}

	public static void main(String[] args) throws Exception {
		createDatabase(true);
		Dispatcher dispatcher = startServices();
		int port = Integer.parseInt(setting("host.port"));
		serve(dispatcher, port);
		publishWebServices(Integer.parseInt(setting("ws.port")));
		System.out.println("cxanet host serving on http://127.0.0.1:" + port + "/");
	}
}
