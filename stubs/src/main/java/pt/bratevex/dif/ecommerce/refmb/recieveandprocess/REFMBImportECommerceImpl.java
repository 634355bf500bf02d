// Stand-in for the eCommerce API's REFMB import gateway (ECOMMERCE_REFMB_IMPORT): records the payment a bank notifies and has the
// business mark what it pays; the payment ends paid (P) or, with the business's reason, failed (F).
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

import com.google.inject.Inject;

import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.ECommerceGateway;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.SortMode;

public class REFMBImportECommerceImpl implements IECommerce<REFMBPaymentResponse> {

	public static final String ID = "ECOMMERCE_REFMB_IMPORT";

	@Inject
	IECommerceService eCommerceService;

	@Inject
	IECommerceBusiness business;

	@Override
	public EcommercePayments initWebPayment(PaymentRequest request, String businessId) throws PaymentException {
		return new ECommerceGateway(ID).initWebPayment(request, businessId);
	}

	@Override
	public EcommercePayments processWebPayment(String businessId, String token, REFMBPaymentResponse response) throws PaymentException {
		IDataSet<EcommercePayments> payments = eCommerceService.getEcommercePaymentsDataSet();
		Session session = payments.getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			List<EcommercePayments> waiting = payments.query().equals("businessId", businessId).equals("status", PaymentStatus.W.name())
			        .sortBy("id", SortMode.DESCENDING).asList();
			if (waiting.isEmpty())
				throw new PaymentException("Não há pagamento em espera para " + businessId);
			EcommercePayments payment = waiting.get(0);
			try {
				payment.setBusinessContext(business.processPayment(payment, response.getTransactionDate()));
				payment.setStatus(PaymentStatus.P.name());
				payment.setStatusMessage("doProcess: " + ID + " payment received");
			} catch (PaymentException e) {
				payment.setStatus(PaymentStatus.F.name());
				payment.setStatusMessage(e.getMessage());
			}
			payments.update(payment);
			if (own != null)
				own.commit();
			return payment;
		} catch (DataSetException | RuntimeException e) {
			if (own != null)
				own.rollback();
			throw new PaymentException(e);
		} catch (PaymentException e) {
			if (own != null)
				own.rollback();
			throw e;
		}
	}
}
