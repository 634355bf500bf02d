// Stand-in for the database's MANU_CXA functions DESC_MOEDA_CONV_REF and VALOR_PAGO_PPAGTO_PREST (H2 aliases).
package pt.bratevex.alratro.model.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import model.cxa.dao.CXAFactory;

public class ManuCxaMoedas {

	/** The value of one unit of a currency in the reference currency (T_MOEDAS.TAXA_CAMBIO; 1 when unset or no currency). */
	private static BigDecimal taxa(Connection connection, Long cdMoeda) throws SQLException {
		if (cdMoeda == null)
			return BigDecimal.ONE;
		try (PreparedStatement statement = connection.prepareStatement("SELECT NVL(TAXA_CAMBIO, 1) FROM T_MOEDAS WHERE CD_MOEDA = ?")) {
			statement.setLong(1, cdMoeda);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getBigDecimal(1) : BigDecimal.ONE;
			}
		}
	}

	/** An amount of a currency converted to the reference currency and written with its symbol: 1.234,50 EUR. */
	public static String descMoedaConvRef(Connection connection, BigDecimal valor, Long cdMoeda) throws SQLException {
		if (valor == null)
			return null;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator(',');
		symbols.setGroupingSeparator('.');
		symbols.setMinusSign('-');
		String sigla = CXAFactory.siglaMoedaRef(connection);
		return new DecimalFormat("#,##0.00", symbols).format(valor.multiply(taxa(connection, cdMoeda))) + (sigla == null ? "" : " " + sigla);
	}

	/** What was received for a plan instalment (receipts recorded with it), in the given currency. */
	public static BigDecimal valorPagoPpagtoPrest(Connection connection, Long idPrestacao, Long cdMoeda) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT NVL(SUM(R.VL_RECEBIDO), 0), MAX(P.CD_MOEDA) FROM PLANO_PAGTO_PREST P\n"
		        + "LEFT JOIN RECEB_ITEMS R ON R.ID_PPAGTO_PREST = P.ID WHERE P.ID = ?")) {
			statement.setObject(1, idPrestacao);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					return BigDecimal.ZERO;
				Long moedaPrestacao = rs.getObject(2) == null ? null : rs.getLong(2);
				return rs.getBigDecimal(1).multiply(taxa(connection, moedaPrestacao)).divide(taxa(connection, cdMoeda), 2, java.math.RoundingMode.HALF_UP);
			}
		}
	}
}
