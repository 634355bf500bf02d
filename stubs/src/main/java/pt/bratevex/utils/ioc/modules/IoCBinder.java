// Stand-in for the utilities' IoC binder: binds an implementation (class or instance) to an interface, optionally under an id.
package pt.bratevex.utils.ioc.modules;

import pt.bratevex.utils.ioc.IoCRegistry;

public class IoCBinder {

	public static class Binding {

		private final IoCRegistry.Entry entry;

		Binding(IoCRegistry.Entry entry) {
			this.entry = entry;
		}

		public Binding withId(String id) {
			entry.id = id;
			return this;
		}
	}

	private final IoCRegistry registry;

	public IoCBinder(IoCRegistry registry) {
		this.registry = registry;
	}

	public <T> Binding bind(Class<T> iface, Class<? extends T> implementation) {
		return new Binding(registry.add(iface, implementation, null));
	}

	public <T> Binding bindInstance(Class<T> iface, T instance) {
		return new Binding(registry.add(iface, instance.getClass(), instance));
	}
}
