// Stand-in for the eCommerce API's payment flow: a user's cancel of a payment still waiting.
package pt.bratevex.model.rules;

import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;

public class PaymentFlow {

	public static PaymentFlow getInstance() {
		return new PaymentFlow();
	}

	public EcommercePayments cancelPayment(Long paymentId, String userId) throws DataSetException {
		IDataSet<EcommercePayments> payments = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet();
		EcommercePayments payment = payments.get(paymentId.toString());
		if (payment != null && PaymentStatus.W.name().equals(payment.getStatus())) {
			payment.setStatus(PaymentStatus.C.name());
			payment.setStatusMessage("Cancelled by " + userId);
			payments.update(payment);
		}
		return payment;
	}
}
