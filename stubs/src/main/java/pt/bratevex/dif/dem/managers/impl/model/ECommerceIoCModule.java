// Stand-in for the framework's IoC module of the eCommerce service.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ECommerceIoCModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IECommerceService.class, ECommerceServiceImpl.class);
	}
}
