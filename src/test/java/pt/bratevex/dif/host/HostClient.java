/*
 * Gives each test a fresh in-memory H2 database and an empty configuration folder, both passed on
 * through system properties. schema() builds the tables, sql() fills them, and start() brings up
 * the dispatcher. After that, login, page and ajax all send their requests through that dispatcher
 * on the one shared session.
 */
package pt.bratevex.dif.host;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pt.bratevex.dif.controller.objects.RESTAction;

/** Test helper: a fresh host (own database and configuration folder, no stand-in data) and one signed-in session. */
public class HostClient {

	/**
	 * The counter gives each instance its own database name. DB_CLOSE_DELAY=-1 keeps that database
	 * alive between connections.
	 */
	private static final AtomicInteger databases = new AtomicInteger();

	public final File configDir;

	public Dispatcher dispatcher;

	public DIFSession session = new DIFSession();

	public HostClient() throws Exception {
		// System properties are JVM-wide, so constructing another HostClient replaces both values.
		System.setProperty("db.url", "jdbc:h2:mem:test" + databases.incrementAndGet() + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
		configDir = Files.createTempDirectory("cxanet-config").toFile();
		System.setProperty("config.dir", configDir.getPath());
	}

	/** Creates the schema only, to insert data before the start. */
	public HostClient schema() throws Exception {
		Host.createDatabase(false);
		return this;
	}

	/** The start the program uses, on the database created by schema(). */
	public HostClient start() throws Exception {
		dispatcher = Host.startServices();
		return this;
	}

	public void sql(String... statements) throws Exception {
		// Each call opens a new connection and runs the statements in order; the first failure
		// throws and skips the rest.
		try (Connection connection = DriverManager.getConnection(Host.setting("db.url"), "sa", ""); Statement statement = connection.createStatement()) {
			for (String sql : statements)
				statement.execute(sql);
		}
	}

	public Dispatcher.Response login(String user) {
		return dispatcher.handle("login", params("user", user), session, RESTAction.GET);
	}

	public static Map<String, Object> params(String... pairs) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// A trailing key without a value is dropped, and a repeated key keeps its last value.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			params.put(pairs[i], pairs[i + 1]);
		return params;
	}

	public Dispatcher.Response request(String action, RESTAction rest, String stage, String... pairs) {
		Map<String, Object> params = params(pairs);
		// Set after the pairs, so it overrides any "stage" pair.
		params.put("stage", stage);
		return dispatcher.handle(action, params, session, rest);
	}

	public String page(String stage, String... pairs) {
		return request("page", RESTAction.GET, stage, pairs).text();
	}

	public String ajax(String stage, String event, String... pairs) {
		String[] all = new String[pairs.length + 2];
		all[0] = "_event";
		all[1] = event;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return request("ajax", RESTAction.GET, stage, all).text();
	}
}
