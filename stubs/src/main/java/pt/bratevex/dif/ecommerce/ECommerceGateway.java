// Stand-in for the payment gateways (PayPal, MB WAY, TPA virtual, SIBS, Redunicre): a gateway records the payment request it is
// given, in state W, and answers every later check that it is not paid. Only a bank's notification (REFMBImport) pays.
package pt.bratevex.dif.ecommerce;

import java.util.Map;
import java.util.TreeMap;

import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ECommerceGateway {

	private final String id;

	/** The gateway of an eCommerce implementation id, e.g. ECOMMERCE_PAYPAL. */
	public ECommerceGateway(String id) {
		this.id = id;
	}

	private static IDataSet<EcommercePayments> payments() {
		return DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet();
	}

	public EcommercePayments initWebPayment(PaymentRequest request, String businessId) throws PaymentException {
		EcommercePayments payment = new EcommercePayments();
		payment.setEcommerceProcessor(id);
		payment.setBusinessId(businessId);
		payment.setBusinessContext(request.getBusinessContext());
		payment.setPaymentContext(request.getPaymentContext() == null ? null : new TreeMap<String, String>(request.getPaymentContext()).toString());
		payment.setAmount(request.getAmount());
		payment.setStatus(PaymentStatus.W.name());
		payment.setStatusMessage("doInit: " + id + " request recorded, waiting for payment");
		try {
			return payments().insert(payment);
		} catch (DataSetException e) {
			throw new PaymentException(e);
		}
	}

	/** The gateway's answer to the return from its page: not paid, the payment stays waiting. */
	public EcommercePayments processWebPayment(String businessId, Map<String, Object> parameters) throws PaymentException {
		try {
			EcommercePayments payment = payments().query().equals("businessId", businessId).singleValue();
			if (payment == null)
				throw new PaymentException("Unknown payment " + businessId);
			payment.setStatusMessage("doProcess: " + id + " answers that the payment was not made");
			return payments().update(payment);
		} catch (DataSetException e) {
			throw new PaymentException(e);
		}
	}
}
