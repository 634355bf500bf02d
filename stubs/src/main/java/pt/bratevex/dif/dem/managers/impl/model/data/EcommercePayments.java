// Stand-in for the framework's eCommerce entity of table ECOMMERCE_PAYMENTS: one payment request made through a gateway and its state.
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "ECOMMERCE_PAYMENTS")
public class EcommercePayments extends AbstractBeanRelationsAttributes {

	@Id
	@SequenceGenerator(name = "ECOMMERCE_PAYMENTS_SEQ", sequenceName = "ECOMMERCE_PAYMENTS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ECOMMERCE_PAYMENTS_SEQ")
	@Column(name = "ID")
	private Long id;

	@Column(name = "ECOMMERCE_PROCESSOR")
	private String ecommerceProcessor;

	@Column(name = "BUSINESS_ID")
	private String businessId;

	@Column(name = "BUSINESS_CONTEXT")
	private String businessContext;

	@Column(name = "PAYMENT_CONTEXT")
	private String paymentContext;

	@Column(name = "AMOUNT")
	private BigDecimal amount;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "STATUS_MESSAGE")
	private String statusMessage;

	@Column(name = "ERROR_FRIENDLY_USER_MESSAGE")
	private String errorFriendlyUserMessage;

	public Long getId() {
		return id;
	}

	public String getEcommerceProcessor() {
		return ecommerceProcessor;
	}

	public void setEcommerceProcessor(String ecommerceProcessor) {
		this.ecommerceProcessor = ecommerceProcessor;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessContext() {
		return businessContext;
	}

	public void setBusinessContext(String businessContext) {
		this.businessContext = businessContext;
	}

	public String getPaymentContext() {
		return paymentContext;
	}

	public void setPaymentContext(String paymentContext) {
		this.paymentContext = paymentContext;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getErrorFriendlyUserMessage() {
		return errorFriendlyUserMessage;
	}

	public void setErrorFriendlyUserMessage(String errorFriendlyUserMessage) {
		this.errorFriendlyUserMessage = errorFriendlyUserMessage;
	}
}
