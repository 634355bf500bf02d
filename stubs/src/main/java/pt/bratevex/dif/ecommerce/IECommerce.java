// Stand-in for the eCommerce API's payment processor (one per gateway, bound under its id, e.g. ECOMMERCE_REFMB_IMPORT).
package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;

public interface IECommerce<R> {

	/** Records the payment request under the business id, waiting (W). */
	EcommercePayments initWebPayment(PaymentRequest request, String businessId) throws PaymentException;

	/** Processes the gateway's answer for the waiting payment of the business id: paid (P) or failed (F). */
	EcommercePayments processWebPayment(String businessId, String token, R response) throws PaymentException;
}
