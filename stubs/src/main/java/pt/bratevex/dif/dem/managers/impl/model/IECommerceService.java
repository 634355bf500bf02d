// Stand-in for the framework's eCommerce service: the data set of the gateway payments.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.model.dataset.IDataSet;

public interface IECommerceService {

	IDataSet<EcommercePayments> getEcommercePaymentsDataSet();
}
