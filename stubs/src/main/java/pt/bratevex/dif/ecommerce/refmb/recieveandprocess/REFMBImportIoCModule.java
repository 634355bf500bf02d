// Stand-in for the eCommerce API's IoC module of the REFMB import gateway.
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class REFMBImportIoCModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IECommerce.class, REFMBImportECommerceImpl.class).withId(REFMBImportECommerceImpl.ID);
	}
}
