// Stand-in for the eCommerce API's business side: the application that is paid (its ids, its requests, what a payment pays).
package pt.bratevex.dif.ecommerce;

import java.util.Date;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;

public interface IECommerceBusiness {

	/** The business id a payment is recorded under, for the business's own id. */
	String encodeBusinessId(String businessId, IECommerce<?> ecommerce);

	PaymentRequest newPaymentRequest();

	/** Records the payment as made on the date: marks what it pays and gives it (ids, comma separated); refused with the reason. */
	String processPayment(EcommercePayments payment, Date paymentDate) throws PaymentException;
}
