// Stand-in for the utilities' Guice registry: the same bindings as the framework's registry.
package pt.bratevex.utils.ioc.guice;

import pt.bratevex.utils.ioc.IoCRegistry;

public class IoCRegistryGuiceImpl {

	public static IoCRegistry getRegistry() {
		return IoCRegistry.getInstance();
	}
}
