// Part of the host stand-in (the entity model manager): finds the module's applications, services, stages and IoC modules on the class path.
package pt.bratevex.dif.host;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;

public class EntityModel {

	/** The built-in service of the framework's administration stages. */
	public static final String CONFIG_SERVICE = "configservice";

	public final Map<String, Class<?>> applications = new LinkedHashMap<String, Class<?>>();

	public final Map<String, Class<?>> services = new LinkedHashMap<String, Class<?>>();

	public final Map<String, Class<?>> stages = new LinkedHashMap<String, Class<?>>();

	public EntityModel(String packageName) {
		for (Class<?> c : scan(packageName)) {
			if (c.isAnnotationPresent(ApplicationDefinition.class))
				applications.put(c.getAnnotation(ApplicationDefinition.class).id(), c);
			if (c.isAnnotationPresent(ServiceDefinition.class))
				services.put(c.getSimpleName(), c);
			if (c.isAnnotationPresent(StageDefinition.class))
				stages.put(c.getSimpleName(), c);
		}
	}

	/** Every class of a package and its sub-packages found in class path folders. */
	public static List<Class<?>> scan(String packageName) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Enumeration<URL> roots = loader.getResources(packageName.replace('.', '/'));
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("file".equals(root.getProtocol()))
					collect(new File(root.toURI()), packageName, classes, loader);
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return classes;
	}

	private static void collect(File folder, String packageName, List<Class<?>> classes, ClassLoader loader) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
			if (file.isDirectory())
				collect(file, packageName + "." + file.getName(), classes, loader);
			else if (file.getName().endsWith(".class") && !file.getName().contains("$"))
				try {
					classes.add(Class.forName(packageName + "." + file.getName().replace(".class", ""), false, loader));
				} catch (ClassNotFoundException | LinkageError e) {
					// not loadable here: left out
				}
	}
}
