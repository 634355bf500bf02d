// Stand-in for the database's general stored procedures.
package pt.bratevex.alratro.model.storedprocs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ALRATROStoredProcedures {

	public static final Long PAIS_PORTUGAL = 1L;

	/** Whether a taxpayer number is valid for its country: a Portuguese one has 9 digits and a modulo 11 check digit (the module's callers all
	 *  pass true as the third argument). */
	public static Boolean validateContribuinte(String nif, Long codeNaciona, boolean validar) {
		if (!PAIS_PORTUGAL.equals(codeNaciona))
			return true;
		if (nif == null || !nif.matches("\\d{9}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (nif.charAt(i) - '0') * (9 - i);
		int check = 11 - sum % 11;
		return (check >= 10 ? 0 : check) == nif.charAt(8) - '0';
	}

	/** The description of a school year (T_LECTIVO.DS_LECTIVO), or its code when it has none. */
	@SuppressWarnings("deprecation")
	public static String getAnoLectivoDescription(String codeLectivo) {
		try (PreparedStatement statement = HibernateUtil.getSession().connection().prepareStatement("select DS_LECTIVO from T_LECTIVO where CD_LECTIVO = ?")) {
			statement.setString(1, codeLectivo);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : codeLectivo;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
