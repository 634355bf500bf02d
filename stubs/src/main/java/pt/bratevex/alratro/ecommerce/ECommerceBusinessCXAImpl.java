// Stand-in for the CXA business of the eCommerce API: the payment context keys it reads, its business ids and requests, and what a
// bank's payment of an MB reference pays: the reference in force (entity, reference, amount) and the account items it covers.
package pt.bratevex.alratro.ecommerce;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.ecommerce.IECommerceBusiness;
import pt.bratevex.dif.ecommerce.PaymentException;
import pt.bratevex.dif.ecommerce.PaymentRequest;
import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ECommerceBusinessCXAImpl implements IECommerceBusiness {

	/** "true" when the payment is billed to the student's paying entity. */
	public static final String UTILIZAR_ENTIDADE_PAGADORA_KEY = "utilizarEntidadePagadora";

	private static final String PREFIX = "CXA:";

	@Override
	public String encodeBusinessId(String businessId, IECommerce<?> ecommerce) {
		return PREFIX + businessId;
	}

	@Override
	public PaymentRequest newPaymentRequest() {
		return new PaymentRequest();
	}

	/**
	 * The payment of "entidade-referencia": the reference in force (A) of that entity whose amount was paid becomes paid (P), its plan
	 * instalment settled, and the account items it covers get a receipt (one per account) of what each owed, on the payment date.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public String processPayment(EcommercePayments payment, Date paymentDate) throws PaymentException {
		String[] id = payment.getBusinessId().substring(PREFIX.length()).split("-");
		Connection connection = HibernateUtil.getSession().connection();
		try {
			long numberReferencia;
			// its amount: what the items (or the instalment) it pays still owe
			try (PreparedStatement statement = connection.prepareStatement("SELECT R.NR_REFERENCIA, NVL((SELECT SUM(V.VL_TOTAL_FALTA) FROM REFERENCIA_ITEMSCC RI,"
			        + " VWITEMSCC V WHERE RI.NR_REFERENCIA = R.NR_REFERENCIA AND V.NR_CONTA = RI.NR_CONTA AND V.ITEM_CONTA = RI.ITEM_CONTA),"
			        + " (SELECT P.VL_PRESTACAO FROM PLANO_PAGTO_PREST P WHERE P.ID = R.ID_PPAGTO_PREST)) FROM REFERENCIAS R"
			        + " WHERE R.ENTIDADE = ? AND R.REFERENCIA_FMT = LPAD(?, 9, '0') AND R.CD_ESTADO = 'A'")) {
				statement.setString(1, id[0]);
				statement.setString(2, id[1]);
				try (ResultSet rs = statement.executeQuery()) {
					if (!rs.next())
						throw new PaymentException("A referência " + id[1] + " da entidade " + id[0] + " não está em pagamento");
					BigDecimal valor = rs.getBigDecimal(2);
					if (valor == null || valor.compareTo(payment.getAmount()) != 0)
						throw new PaymentException("O montante pago (" + payment.getAmount() + ") não é o valor da referência (" + valor + ")");
					numberReferencia = rs.getLong(1);
				}
			}
			for (String sql : new String[] { "UPDATE REFERENCIAS SET CD_ESTADO = 'P' WHERE NR_REFERENCIA = ?",
			        "UPDATE PLANO_PAGTO_PREST SET LIQUIDADA = 'S' WHERE ID = (SELECT ID_PPAGTO_PREST FROM REFERENCIAS WHERE NR_REFERENCIA = ?)" })
				try (PreparedStatement statement = connection.prepareStatement(sql)) {
					statement.setLong(1, numberReferencia);
					statement.executeUpdate();
				}
			List<String> pagos = new ArrayList<String>();
			Map<Long, Long> recebimentos = new HashMap<Long, Long>();
			// the items: its own, with what they owe, or those of its instalment, with their part of it
			try (PreparedStatement statement = connection.prepareStatement("SELECT V.NR_CONTA, V.ITEM_CONTA, V.VL_TOTAL_FALTA, NULL FROM REFERENCIA_ITEMSCC RI,"
			        + " VWITEMSCC V WHERE RI.NR_REFERENCIA = ? AND V.NR_CONTA = RI.NR_CONTA AND V.ITEM_CONTA = RI.ITEM_CONTA AND V.VL_TOTAL_FALTA > 0 UNION ALL"
			        + " SELECT P.NR_CONTA, P.ITEM_CONTA, P.VALOR, P.ID_PPAGTO_PREST FROM REFERENCIAS R, PLANO_PAGTO_ITEM P WHERE R.NR_REFERENCIA = ?"
			        + " AND P.ID_PPAGTO_PREST = R.ID_PPAGTO_PREST ORDER BY 2");
			        PreparedStatement next = connection.prepareStatement("SELECT NVL(MAX(N), 0) + 1 FROM (SELECT NR_RECEBIMENTO N FROM RECEBIMENTOS"
			                + " WHERE NR_CONTA = ? UNION ALL SELECT NR_RECEBIMENTO FROM RECEB_ITEMS WHERE NR_CONTA = ?)");
			        PreparedStatement header = connection.prepareStatement("INSERT INTO RECEBIMENTOS (NR_CONTA, NR_RECEBIMENTO, DT_RECEBIMENTO) VALUES (?, ?, ?)");
			        PreparedStatement receipt = connection.prepareStatement("INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO,"
			                + " ID_PPAGTO_PREST) VALUES (?, ?, ?, ?, ?, ?)")) {
				statement.setLong(1, numberReferencia);
				statement.setLong(2, numberReferencia);
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						long numberConta = rs.getLong(1);
						if (!recebimentos.containsKey(numberConta)) {
							next.setLong(1, numberConta);
							next.setLong(2, numberConta);
							try (ResultSet number = next.executeQuery()) {
								number.next();
								recebimentos.put(numberConta, number.getLong(1));
							}
							header.setLong(1, numberConta);
							header.setLong(2, recebimentos.get(numberConta));
							header.setTimestamp(3, new Timestamp(paymentDate.getTime()));
							header.executeUpdate();
						}
						receipt.setLong(1, numberConta);
						receipt.setLong(2, recebimentos.get(numberConta));
						receipt.setLong(3, rs.getLong(2));
						receipt.setBigDecimal(4, rs.getBigDecimal(3));
						receipt.setTimestamp(5, new Timestamp(paymentDate.getTime()));
						receipt.setObject(6, rs.getObject(4));
						receipt.executeUpdate();
						pagos.add(rs.getString(2));
					}
				}
			}
			return String.join(",", pagos);
		} catch (SQLException e) {
			throw new PaymentException(e);
		}
	}
}
