// Stand-in for the eCommerce API's answer of a bank about an MB reference payment (the REFMB import gateway).
package pt.bratevex.dif.ecommerce.refmb.recieveandprocess;

import java.math.BigDecimal;
import java.util.Date;

public class REFMBPaymentResponse {

	private String reference, entity, token;

	private BigDecimal amount;

	private Date transactionDate;

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
}
