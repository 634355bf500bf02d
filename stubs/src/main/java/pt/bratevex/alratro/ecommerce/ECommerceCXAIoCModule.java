// Stand-in for the IoC module that registers the CXA business with the eCommerce API.
package pt.bratevex.alratro.ecommerce;

import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ECommerceCXAIoCModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IECommerceBusiness.class, ECommerceBusinessCXAImpl.class);
	}
}
