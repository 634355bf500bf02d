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
import java.util.List;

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
	 * The payment of "entidade-referencia": the reference in force (A) of that entity with the amount paid becomes paid (P), and each
	 * account item it covers gets a receipt of what it still owed, on the payment date, and owes nothing more.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public String processPayment(EcommercePayments payment, Date paymentDate) throws PaymentException {
		String[] id = payment.getBusinessId().substring(PREFIX.length()).split("-");
		Connection connection = HibernateUtil.getSession().connection();
		try {
			long numberReferencia;
			try (PreparedStatement statement = connection.prepareStatement(
			        "SELECT NR_REFERENCIA, VALOR FROM REFERENCIAS WHERE ENTIDADE = ? AND REFERENCIA_FMT = LPAD(?, 9, '0') AND CD_ESTADO = 'A'")) {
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
			try (PreparedStatement statement = connection.prepareStatement("UPDATE REFERENCIAS SET CD_ESTADO = 'P' WHERE NR_REFERENCIA = ?")) {
				statement.setLong(1, numberReferencia);
				statement.executeUpdate();
			}
			List<String> pagos = new ArrayList<String>();
			try (PreparedStatement statement = connection.prepareStatement("SELECT V.NR_CONTA, V.ITEM_CONTA, V.VL_TOTAL_FALTA FROM REFERENCIA_ITEMSCC RI, VWITEMSCC V"
			        + " WHERE RI.NR_REFERENCIA = ? AND V.NR_CONTA = RI.NR_CONTA AND V.ITEM_CONTA = RI.ITEM_CONTA AND V.VL_TOTAL_FALTA > 0 ORDER BY V.ITEM_CONTA");
			        PreparedStatement receipt = connection.prepareStatement("INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO)"
			                + " SELECT ?, NVL(MAX(NR_RECEBIMENTO), 0) + 1, ?, ?, ? FROM RECEB_ITEMS WHERE NR_CONTA = ?");
			        PreparedStatement paid = connection.prepareStatement("UPDATE VWITEMSCC SET VL_TOTAL_FALTA = 0 WHERE NR_CONTA = ? AND ITEM_CONTA = ?")) {
				statement.setLong(1, numberReferencia);
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next()) {
						receipt.setLong(1, rs.getLong(1));
						receipt.setLong(2, rs.getLong(2));
						receipt.setBigDecimal(3, rs.getBigDecimal(3));
						receipt.setTimestamp(4, new Timestamp(paymentDate.getTime()));
						receipt.setLong(5, rs.getLong(1));
						receipt.executeUpdate();
						paid.setLong(1, rs.getLong(1));
						paid.setLong(2, rs.getLong(2));
						paid.executeUpdate();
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
