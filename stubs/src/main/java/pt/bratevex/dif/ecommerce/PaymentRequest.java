// Stand-in for the eCommerce API's payment request.
package pt.bratevex.dif.ecommerce;

import java.math.BigDecimal;
import java.util.Map;

public class PaymentRequest {

	private BigDecimal amount;

	private String businessContext, returnURL, cancelURL;

	private Map<String, String> paymentContext;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/** What is paid: the ids of the items, comma separated. */
	public String getBusinessContext() {
		return businessContext;
	}

	public void setBusinessContext(String businessContext) {
		this.businessContext = businessContext;
	}

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public String getCancelURL() {
		return cancelURL;
	}

	public void setCancelURL(String cancelURL) {
		this.cancelURL = cancelURL;
	}

	public Map<String, String> getPaymentContext() {
		return paymentContext;
	}

	public void setPaymentContext(Map<String, String> paymentContext) {
		this.paymentContext = paymentContext;
	}
}
