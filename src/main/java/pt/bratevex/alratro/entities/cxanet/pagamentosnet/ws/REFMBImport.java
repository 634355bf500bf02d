/*
 * SOAP web service that receives a reference payment notification, validates it and hands it to
 * the DIF eCommerce API for recording. The single operation first checks a header token against
 * the configured security token. It then validates entity, reference, amount and date in turn,
 * returning on the first failure. Next it builds a business id and payment request through the
 * first registered business implementation and starts the payment on the REFMB import gateway. It
 * rejects references that already have a processed payment, and otherwise processes the payment.
 * The outcomes handled here are reported through the returned result's success flag and message.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.ws;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBImportConfigurations;
import pt.bratevex.dif.ecommerce.refmb.recieveandprocess.REFMBPaymentResponse;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.alratro.model.rules.sil.datacontracts.WSResult;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@WebService(targetNamespace = "urn:bratevex:alratro")
public class REFMBImport {

	/**
	 * Returns true only for a non-null token equal to the configured one. A configuration error
	 * while reading it propagates to the caller, which reports it as a failed result.
	 */
	protected static boolean validaTokenSeguranca(String tokenSeguranca) throws ConfigurationException {

		if (tokenSeguranca != null && tokenSeguranca.equals(REFMBImportConfigurations.getInstance(null).getSecurityToken())) {
			return true;
		}
		return false;
	}

	@WebMethod(action = "processREFMBImport", operationName = "processREFMBImport")
	@WebResult(name = "REFMBImportResult")
	public WSResult processREFMBImport(@WebParam(name = "tokenSeguranca", header=true) String tokenSeguranca,
			@WebParam(name = "entidade") String entidade,
			@WebParam(name = "referencia") String referencia,
			@WebParam(name = "montantePago") String montantePago,
			@WebParam(name = "dataPagamento") String dataPagamento) {

		// Starts as successful. Each check below clears the flag, sets a message and returns at
		// once, so at most one validation message is reported.
		WSResult result = new WSResult();
		result.setSuccessfulExecution(true);
		
		try {
			if (!validaTokenSeguranca(tokenSeguranca)) {
				result.setSuccessfulExecution(false);
				result.setMessage("Pedido não autorizado ao serviço");
				return result;
			}
		
			// Log dos dados recebidos
			DIFLogger.getLogger().debug("[REFMBImport gateway] Payment received - Start Process LOG...");
			DIFLogger.getLogger().debug(" - reference = [" + referencia + "]");
			DIFLogger.getLogger().debug(" - amount = [" + montantePago + "]");
			DIFLogger.getLogger().debug(" - entity = [" + entidade + "]");
			DIFLogger.getLogger().debug(" - transactionDate = [" + dataPagamento + "]");
	
			// Obter implementação single para o REFMB gateway
			IECommerce<REFMBPaymentResponse> impl = DIFIoCRegistry.getRegistry().getImplementation(IECommerce.class, "ECOMMERCE_REFMB_IMPORT");
	
			if (StringUtils.isEmpty(entidade)) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro entidade é de preenchimento obrigatório");
				return result;
			}
			// Passes only when the entity is numeric and its value lies between 10000 and 99999
			// inclusive, so both 9999 and 100000 are rejected.
			if (!(StringUtils.isNumeric(entidade) && (!StringUtils.isNumeric(entidade) || (new BigDecimal(entidade).compareTo(new BigDecimal(10000)) >= 0 && new BigDecimal(entidade).compareTo(new BigDecimal(99999)) <= 0)))) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro entidade tem de ser um numérico compreendido entre 10000 e 99999");
				return result;
			}
			if (StringUtils.isEmpty(referencia)) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro referencia é de preenchimento obrigatório");
				return result;
			}
			// The reference must be numeric and within 0 to 999999999 inclusive, so a ten-digit
			// value such as 1000000000 fails.
			if (!(StringUtils.isNumeric(referencia) && (!StringUtils.isNumeric(referencia) || (new BigDecimal(referencia).compareTo(new BigDecimal(0)) >= 0 && new BigDecimal(referencia).compareTo(new BigDecimal(999999999)) <= 0)) )) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro referência tem de ser um numérico compreendido entre 0 e 999999999");
				return result;
			}
			if (StringUtils.isEmpty(montantePago)) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro montantePago é de preenchimento obrigatório");
				return result;
			}
			BigDecimal montante = new BigDecimal(0);
			try {
				// A decimal comma becomes a point, so "12,50" parses as 12.50. This rewritten
				// string is also what is stored in the payment context below.
				montantePago = montantePago.replace(',', '.');
				montante = new BigDecimal(montantePago);
			} catch (Exception e) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro montantePago tem de ter valor numérico");
				return result;
			}
			if (StringUtils.isEmpty(dataPagamento)) {
				result.setSuccessfulExecution(false);
				result.setMessage("O parâmetro dataPagamento é de preenchimento obrigatório");
				return result;
			}
			Date dtPagamento = new Date();
			try {
				// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
				// of failing. Parsing also stops once the pattern is consumed, which means
				// trailing text is ignored.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				dtPagamento = df.parse(dataPagamento);
			}
			catch (ParseException e) {
				result.setSuccessfulExecution(false);
				result.setMessage("A data de pagamento tem de respeitar o formato yyyy-MM-dd HH:mm:ss");
				return result;
			}

	
			// Obter a primeira implementação de business registada
			List<IECommerceBusiness> list = DIFIoCRegistry.getRegistry().getImplementations(IECommerceBusiness.class);
	
			// Only the first registered business is used; which one comes first depends on the
			// registry's ordering.
			IECommerceBusiness business = list.isEmpty() ? null : list.get(0);
	
			// With no business the call fails without recording any payment.
			if (business == null) {
				result.setSuccessfulExecution(false);
				result.setMessage("Não existe nenhuma implementação de business registada");
				return result;
			}
	
			// Obter o serviço de eCommerce
			IECommerceService eCommerceService = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class);

			// Encoded from entity and reference joined by a hyphen, e.g. "12345-123456789".
			String businessId = business.encodeBusinessId(entidade + "-" + referencia, impl);

	        // Criar o payment request utilizando o business instanciado
			PaymentRequest paymentRequest = business.newPaymentRequest();
			

			// Obter Valores do webService
			REFMBPaymentResponse refMBPaymentResponse = new REFMBPaymentResponse();
			refMBPaymentResponse.setReference(referencia);
			refMBPaymentResponse.setEntity(entidade);
			refMBPaymentResponse.setToken(tokenSeguranca);	
			refMBPaymentResponse.setAmount(montante);
			refMBPaymentResponse.setTransactionDate(dtPagamento);
			
			DIFLogger.getLogger().debug("[REFMB gateway] Payment received - End process LOG!");

			// Informação de montante
			paymentRequest.setAmount(montante);
	
			// Contexto de pagamento
			Map<String, String> paymentContext = new HashMap<String, String>();
			paymentContext.put("amount", montantePago);	
			paymentContext.put("reference", referencia);	
			paymentContext.put("entity", entidade);
			paymentContext.put("transationDate", dataPagamento);
			paymentRequest.setPaymentContext(paymentContext);
	
			// Submeter o pedido de pagamento através da implementação single
			// e processá-lo com initWebPayment e processWebPayment
			EcommercePayments paymentResponse = null;
			try {
				paymentResponse = impl.initWebPayment(paymentRequest, businessId);

				// Rejeitar referências que já têm um pagamento processado
				Query<EcommercePayments> query = eCommerceService.getEcommercePaymentsDataSet().query();
				// Duplicate check: compares the payment context of the record just created by
				// initWebPayment with stored records in status P.
				query.equals("paymentContext", paymentResponse.getPaymentContext());
				query.equals("status", PaymentStatus.P.name());
				List<EcommercePayments> ecommercePaymentsList = query.asList();
				if (!ecommercePaymentsList.isEmpty()) {
					String resultMessage = "Esta referência já tinha dado entrada no sistema de pagamentos.";

					// The new record is set to status F and saved. An existing status message is
					// kept; when the message is blank, a result note is written instead. The
					// thrown exception is caught below and becomes the returned failure message.
					paymentResponse.setStatusMessage(StringUtils.isNotBlank(paymentResponse.getStatusMessage()) ? paymentResponse.getStatusMessage(): " Result:" + resultMessage + "<br />");
					paymentResponse.setStatus(PaymentStatus.F.name());
					eCommerceService.getEcommercePaymentsDataSet().update(paymentResponse);
					throw new PaymentException(resultMessage);
				}

				// Processing uses the business id of the initiated record, the received token and
				// the gateway response built above.
				paymentResponse = impl.processWebPayment(paymentResponse.getBusinessId(), tokenSeguranca, refMBPaymentResponse);
			} catch (PaymentException e) {
				result.setSuccessfulExecution(false);
				result.setMessage(e.getMessage());
				return result;
			} catch (DataSetException e) {
				result.setSuccessfulExecution(false);
				result.setMessage(e.getMessage());
				return result;
			}
	
			// Verificar se o pagamento foi ou não processado pela API
			if (paymentResponse != null && paymentResponse.getStatus().equals(PaymentStatus.P.name())) {
				DIFLogger.getLogger().info("[REFMBImport] Payment processed by the DIF eCommerce API");
			} else {
				result.setSuccessfulExecution(false);
				result.setMessage(paymentResponse != null ? paymentResponse.getStatusMessage() : null);
				DIFLogger.getLogger().info("[REFMBImport] Payment not processed by the DIF eCommerce API in this call");
			}
		}
		catch (ConfigurationException e) {
			result.setSuccessfulExecution(false);
			result.setMessage(e.getMessage());
		}
		return result;
	}
}
