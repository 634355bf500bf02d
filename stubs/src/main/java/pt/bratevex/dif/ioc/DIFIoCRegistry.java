// Stand-in for the framework's IoC registry: the same bindings as the utilities' registry.
package pt.bratevex.dif.ioc;

import pt.bratevex.utils.ioc.IoCRegistry;

public class DIFIoCRegistry {

	public static IoCRegistry getRegistry() {
		return IoCRegistry.getInstance();
	}
}
