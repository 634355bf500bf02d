// Stand-in for the utilities' IoC registry: the bindings of the modules; implementations are created once and get their @Inject fields from the registry.
package pt.bratevex.utils.ioc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.google.inject.Inject;

public class IoCRegistry {

	public static class Entry {

		final Class<?> iface, implementation;

		public String id;

		Object instance;

		Entry(Class<?> iface, Class<?> implementation, Object instance) {
			this.iface = iface;
			this.implementation = implementation;
			this.instance = instance;
		}
	}

	private static final IoCRegistry registry = new IoCRegistry();

	public static IoCRegistry getInstance() {
		return registry;
	}

	private final List<Entry> entries = new ArrayList<Entry>();

	public synchronized void clear() {
		entries.clear();
	}

	public synchronized Entry add(Class<?> iface, Class<?> implementation, Object instance) {
		Entry entry = new Entry(iface, implementation, instance);
		entries.add(0, entry);
		return entry;
	}

	private synchronized Object instance(Entry entry) {
		if (entry.instance == null)
			try {
				java.lang.reflect.Constructor<?> constructor = entry.implementation.getDeclaredConstructor();
				constructor.setAccessible(true);
				entry.instance = constructor.newInstance();
				injectMembers(entry.instance);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + entry.implementation, e);
			}
		return entry.instance;
	}

	/** Sets the fields marked @Inject (of the class and its superclasses) to their bound implementations. */
	public void injectMembers(Object target) {
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (field.isAnnotationPresent(Inject.class) || field.isAnnotationPresent(javax.inject.Inject.class))
					try {
						field.setAccessible(true);
						field.set(target, getImplementation(field.getType()));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
	}

	@SuppressWarnings("unchecked")
	public <T> T getImplementation(Class<T> iface) {
		for (Entry entry : entries)
			if (entry.iface == iface)
				return (T) instance(entry);
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getImplementation(Class<T> iface, String id) {
		for (Entry entry : entries)
			if (entry.iface == iface && id.equals(entry.id))
				return (T) instance(entry);
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getImplementations(Class<T> iface) {
		List<T> result = new ArrayList<T>();
		for (Entry entry : entries)
			if (entry.iface == iface)
				result.add((T) instance(entry));
		return result;
	}
}
