// Stand-in for the module rules of online payments: the active payment types and their fees (from the online payments configuration),
// the payment requests and their start and processing through the gateway stand-ins (recorded as EcommercePayments), the payments
// still waiting for an account's items, and a paid payment's receipt.
package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.dif.dem.managers.impl.model.IECommerceService;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.ECommerceGateway;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.ecommerce.PaymentStatus;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.utils.config.ConfigurationException;

public class PagamentosOnlineRules {

	public static PagamentosOnlineRules getInstance(ISIGESInstance alratro) {
		return new PagamentosOnlineRules();
	}

	/** The eCommerce implementation id of a payment type's gateway. */
	static String gatewayId(TiposPagamentoOnline tipo) {
		return "ECOMMERCE_" + tipo.name().replace("_", "");
	}

	public RuleResult<List<TiposPagamentoOnline>> getTiposPagamento(String idFinanceira) throws ConfigurationException {
		PagamentosOnlineConfiguration config = PagamentosOnlineConfiguration.getInstance(idFinanceira);
		Boolean[] activas = { config.getTipoPagamentoReferenciasMultiBancoActiva(), config.getTipoPagamentoREDUNICREActiva(),
		        config.getTipoPagamentoTPAVirtualActiva(), config.getTipoPagamentoPayPalActiva(), config.getTipoPagamentoMBWAYActiva(),
		        config.getTipoPagamentoSIBSOPPActiva() };
		List<TiposPagamentoOnline> tipos = new ArrayList<TiposPagamentoOnline>();
		for (TiposPagamentoOnline tipo : TiposPagamentoOnline.values())
			if (Boolean.TRUE.equals(activas[tipo.ordinal()]))
				tipos.add(tipo);
		return new RuleResult<List<TiposPagamentoOnline>>(true, tipos);
	}

	/** The configured fee of a type, null for none (MB references have none). */
	public BigDecimal getValorDefinidoTaxaAdicionalTipoPagamento(TiposPagamentoOnline tipo, String idFinanceira) throws ConfigurationException {
		PagamentosOnlineConfiguration config = PagamentosOnlineConfiguration.getInstance(idFinanceira);
		Double valor = tipo == TiposPagamentoOnline.MBWAY ? config.getValorTaxaAdicionalMBWAY()
		        : tipo == TiposPagamentoOnline.PAYPAL ? config.getValorTaxaAdicionalPayPal()
		        : tipo == TiposPagamentoOnline.REDUNICRE ? config.getValorTaxaAdicionalREDUNICRE()
		        : tipo == TiposPagamentoOnline.SIBSOPP ? config.getValorTaxaAdicionalSIBSOPP()
		        : tipo == TiposPagamentoOnline.TPA_VIRTUAL ? config.getValorTaxaAdicionalTPAVirtual() : null;
		return valor == null ? null : BigDecimal.valueOf(valor);
	}

	public boolean hasTaxaAdicionalTipoPagamento(TiposPagamentoOnline tipo, String idFinanceira) throws ConfigurationException {
		BigDecimal valor = getValorDefinidoTaxaAdicionalTipoPagamento(tipo, idFinanceira);
		return valor != null && valor.signum() > 0;
	}

	public boolean isPercentagemTaxaAdicionalTipoPagamento(TiposPagamentoOnline tipo, String idFinanceira) throws ConfigurationException {
		PagamentosOnlineConfiguration config = PagamentosOnlineConfiguration.getInstance(idFinanceira);
		Boolean percentual = tipo == TiposPagamentoOnline.MBWAY ? config.getTaxaAdicionalPercentualMBWAY()
		        : tipo == TiposPagamentoOnline.PAYPAL ? config.getTaxaAdicionalPercentualPayPal()
		        : tipo == TiposPagamentoOnline.REDUNICRE ? config.getTaxaAdicionalPercentualREDUNICRE()
		        : tipo == TiposPagamentoOnline.SIBSOPP ? config.getTaxaAdicionalPercentualSIBSOPP()
		        : tipo == TiposPagamentoOnline.TPA_VIRTUAL ? config.getTaxaAdicionalPercentualTPAVirtual() : null;
		return Boolean.TRUE.equals(percentual);
	}

	/** The fee added to an amount paid with a type: a percentage of it or the fixed value; 0 without a type or fee. */
	public BigDecimal getValorTaxaAdicional(TiposPagamentoOnline tipo, BigDecimal valorTotal, String idFinanceira) throws ConfigurationException {
		if (tipo == null || !hasTaxaAdicionalTipoPagamento(tipo, idFinanceira))
			return BigDecimal.ZERO;
		BigDecimal valor = getValorDefinidoTaxaAdicionalTipoPagamento(tipo, idFinanceira);
		if (isPercentagemTaxaAdicionalTipoPagamento(tipo, idFinanceira))
			valor = valorTotal.multiply(valor).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
		return valor;
	}

	/** A request to pay the items (id to description) with a type: the amount with the type's fee. */
	public RuleResult<PaymentRequest> newPaymentRequest(Individuo individuo, BigDecimal valor, Map<String, String> itemsCodes, TiposPagamentoOnline tipo,
	        String idFinanceira) throws ConfigurationException {
		PaymentRequest request = new PaymentRequest();
		request.setAmount(valor.add(getValorTaxaAdicional(tipo, valor, idFinanceira)));
		request.setBusinessContext(String.join(",", itemsCodes.keySet()));
		return new RuleResult<PaymentRequest>(true, request);
	}

	/** Starts the payment with the type's gateway; the business id is the account and the moment of the request. */
	public RuleResult<EcommercePayments> inicializarPagamentoOnline(Long numberConta, TiposPagamentoOnline tipo, PaymentRequest request, String idFinanceira) {
		try {
			String businessId = numberConta + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
			return new RuleResult<EcommercePayments>(true, new ECommerceGateway(gatewayId(tipo)).initWebPayment(request, businessId));
		} catch (Exception e) {
			return new RuleResult<EcommercePayments>(false, null, e);
		}
	}

	/** The gateway's answer on the return from its page; successful when the payment is paid (P). */
	public RuleResult<EcommercePayments> processaPagamentoOnline(TiposPagamentoOnline tipo, EcommercePayments payment, Map<String, Object> parameters,
	        String idFinanceira) {
		try {
			EcommercePayments processed = new ECommerceGateway(gatewayId(tipo)).processWebPayment(payment.getBusinessId(), parameters);
			return new RuleResult<EcommercePayments>(PaymentStatus.P.name().equals(processed.getStatus()), processed);
		} catch (Exception e) {
			return new RuleResult<EcommercePayments>(false, payment, e);
		}
	}

	/** The account's payments still waiting (W) that pay any of the items. */
	public RuleResult<List<EcommercePayments>> getPagamentosEstadoWaiting(Long numberConta, List<Long> itemsConta) throws DataSetException {
		List<EcommercePayments> result = new ArrayList<EcommercePayments>();
		List<EcommercePayments> waiting = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().query()
		        .equals("status", PaymentStatus.W.name()).startsWith("businessId", numberConta + "-").asList();
		for (EcommercePayments payment : waiting)
			for (String item : payment.getBusinessContext() == null ? new String[0] : payment.getBusinessContext().split(","))
				if (item.matches("\\d+") && itemsConta.contains(Long.valueOf(item)) && !result.contains(payment))
					result.add(payment);
		return new RuleResult<List<EcommercePayments>>(true, result);
	}

	/** The receipt of a paid payment (plain text); refused while it is not paid. */
	public RuleResult<IDocumentResponse> getComprovativoPagamento(final String businessId, String idFinanceira) throws DataSetException {
		final EcommercePayments payment = DIFIoCRegistry.getRegistry().getImplementation(IECommerceService.class).getEcommercePaymentsDataSet().query()
		        .equals("businessId", businessId).singleValue();
		if (payment == null || !PaymentStatus.P.name().equals(payment.getStatus()))
			return new RuleResult<IDocumentResponse>(false, null, new Exception("Payment " + businessId + " is not paid"));
		final String text = String.join("\n", Arrays.asList("Comprovativo de pagamento", "Pagamento: " + businessId,
		        "Valor: " + payment.getAmount(), "Itens: " + payment.getBusinessContext()));
		return new RuleResult<IDocumentResponse>(true, new IDocumentResponse() {

			@Override
			public String getMimeType() {
				return "text/plain";
			}

			@Override
			public String getFileName() {
				return "comprovativo-" + businessId + ".txt";
			}

			@Override
			public byte[] getContent() {
				return text.getBytes(StandardCharsets.UTF_8);
			}
		});
	}
}
