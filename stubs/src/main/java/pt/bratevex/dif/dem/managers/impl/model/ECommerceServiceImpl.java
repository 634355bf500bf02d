// Stand-in for the framework's eCommerce service implementation, over the stand-in database.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ECommerceServiceImpl implements IECommerceService {

	@Override
	public IDataSet<EcommercePayments> getEcommercePaymentsDataSet() {
		return new HibernateDataSet<EcommercePayments>(EcommercePayments.class);
	}
}
