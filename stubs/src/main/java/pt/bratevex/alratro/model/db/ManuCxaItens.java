// Stand-in for the database's MANU_CXA functions on account items (registered as H2 aliases).
package pt.bratevex.alratro.model.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ManuCxaItens {

	/** MANU_CXA.ITEM_PAGO(nr_conta, item_conta): 'S' when the item has nothing left to pay, else 'N'. */
	public static String itemPago(Connection connection, Long numberConta, Long itemConta) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT VL_TOTAL_FALTA FROM VWITEMSCC WHERE NR_CONTA = ? AND ITEM_CONTA = ?")) {
			statement.setObject(1, numberConta);
			statement.setObject(2, itemConta);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getBigDecimal(1) != null && rs.getBigDecimal(1).signum() > 0 ? "N" : "S";
			}
		}
	}
}
