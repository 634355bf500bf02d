// Stand-in for the database's stored procedures of the accounts area.
package pt.bratevex.alratro.model.storedprocs.cxa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

public class CXAStoredProcedures {

	/** Whether the account holder's fiscal data is complete for invoicing: a valid taxpayer number, the fiscal country, an address
	 *  with its country and, in Portugal, its postcode. False without a holder. */
	@SuppressWarnings("deprecation")
	public static Boolean getIndividuoDadosFiscaisValidos(Session session, Long numberConta) throws SQLException {
		Connection connection = session.connection();
		try (PreparedStatement statement = connection.prepareStatement("SELECT CASE WHEN TRIM(I.NR_CONTRIBUINTE) IS NOT NULL AND NVL(I.NIF_VALIDO, 'S') <> 'N'"
		        + " AND I.CD_PAIS_FISCAL IS NOT NULL AND TRIM(I.DS_MORADA) IS NOT NULL AND I.CD_PAIS_MORADA IS NOT NULL"
		        + " AND (I.CD_PAIS_MORADA <> 1 OR (I.CD_POSTAL IS NOT NULL AND I.CD_SUBCOD IS NOT NULL)) THEN 'S' ELSE 'N' END"
		        + " FROM CXA.T_CONTASCORRENTES C, INDIVIDUO I WHERE C.NR_CONTA = ? AND I.ID_INDIVIDUO = C.ID_INDIVIDUO")) {
			statement.setObject(1, numberConta);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && "S".equals(rs.getString(1));
			}
		}
	}
}
