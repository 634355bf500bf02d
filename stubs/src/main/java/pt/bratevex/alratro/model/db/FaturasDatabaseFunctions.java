// Stand-in for the database's package functions the billing SQL calls (CALC, FATURACAO, MANU_CXA, MANU_CSE) and Oracle's
// MONTHS_BETWEEN, registered as H2 aliases; each reads what it needs from the tables.
package pt.bratevex.alratro.model.db;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class FaturasDatabaseFunctions {

	/** The first column of the first row of a query, or null. */
	private static Object one(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	private static Long asLong(Object value) {
		return value == null ? null : ((Number) value).longValue();
	}

	/** CALC.DESC_ESTADO_DOC: the description of a document's state; tipo F for invoice-like documents, M for receipts. */
	public static String descEstadoDoc(Connection connection, String estado, String tipo) throws SQLException {
		return (String) one(connection, "select DS_ESTADO from T_ESTADO_DOC where TIPO_DOC = ? and CD_ESTADO = ?", tipo, estado);
	}

	/** CALC.LECT_FORMATADO: a school year code ("202324") as "2023/2024". */
	public static String lectFormatado(String cdLectivo) {
		if (cdLectivo == null || !cdLectivo.matches("\\d{6}"))
			return cdLectivo;
		int year = Integer.parseInt(cdLectivo.substring(0, 4));
		return year + "/" + (year + 1);
	}

	/** CALC.SIMNAO: 'S' as "Sim", anything else as "Não". */
	public static String simnao(String value) {
		return "S".equals(value) ? "Sim" : "Não";
	}

	/** FATURACAO.DEVOLVE_NR_DOCUMENTO: a document's printable number, "<kind> <series>/<number>"; null without a number. */
	public static String devolveNrDocumento(Long idIfinanceira, Long idSerie, Long numero, String tipo) {
		return numero == null ? null : tipo + " " + idSerie + "/" + numero;
	}

	/** MANU_CXA.DEVOLVE_NOME_IFINANCEIRA: the financial institution's short name ('S') or full name. */
	public static String devolveNomeIfinanceira(Connection connection, Long idIfinanceira, String abreviado) throws SQLException {
		return (String) one(connection, "select " + ("S".equals(abreviado) ? "ABREVIATURA" : "NOME") + " from IFINANCEIRA where ID_IFINANCEIRA = ?", idIfinanceira);
	}

	/** MANU_CXA.DEVOLVE_CD_INSTITUIC_CONTA: the institution of an account (that of the student's course). */
	public static Long devolveCdInstituicConta(Connection connection, Long nrConta) throws SQLException {
		return asLong(one(connection, "select min(CI.CD_INSTITUIC) from CXA.T_CONTASCORRENTES CC, CURSO_INSTITUIC CI where CI.CD_CURSO = CC.CD_CURSO and CC.NR_CONTA = ?",
		        nrConta));
	}

	/** MANU_CXA.DEVOLVE_DS_INSTITUIC_CONTA: the name of the institution of an account. */
	public static String devolveDsInstituicConta(Connection connection, Long nrConta) throws SQLException {
		return (String) one(connection, "select DS_INSTITUIC from T_INSTITUIC where CD_INSTITUIC = ?", devolveCdInstituicConta(connection, nrConta));
	}

	/** MANU_CXA.DEVOLVE_MOEDA_REF: the reference currency. */
	public static Long devolveMoedaRef(Connection connection) throws SQLException {
		return asLong(one(connection, "select min(CD_MOEDA) from T_MOEDAS where MOEDA_REF = 'S'"));
	}

	private static BigDecimal taxa(Connection connection, Long moeda) throws SQLException {
		BigDecimal taxa = (BigDecimal) one(connection, "select TAXA_CAMBIO from T_MOEDAS where CD_MOEDA = ?", moeda);
		return taxa == null ? BigDecimal.ONE : taxa;
	}

	/** MANU_CXA.CONVERTE_MOEDA_SUM: an amount in one currency given in another (by their values in the reference currency). */
	public static BigDecimal converteMoedaSum(Connection connection, BigDecimal valor, Long origem, Long destino, Timestamp data) throws SQLException {
		if (valor == null)
			return null;
		return valor.multiply(taxa(connection, origem)).divide(taxa(connection, destino), MathContext.DECIMAL64).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/** MANU_CXA.CONVERTE_MOEDA_REF: an amount given in the reference currency. */
	public static BigDecimal converteMoedaRef(Connection connection, BigDecimal valor, Long moeda, Timestamp data) throws SQLException {
		return converteMoedaSum(connection, valor, moeda, devolveMoedaRef(connection), data);
	}

	/** MANU_CXA.CONVERTE_MOEDA_REF_SUM: an amount given in the reference currency (for sums). */
	public static BigDecimal converteMoedaRefSum(Connection connection, BigDecimal valor, Long moeda) throws SQLException {
		return converteMoedaRef(connection, valor, moeda, null);
	}

	/** MANU_CXA.TIPO_ITEMCC: the label of an account item's type (its "product type"). */
	public static String tipoItemcc(Connection connection, String cdTipoItem) throws SQLException {
		return (String) one(connection, "select DS_TIPO_ITEM from T_TIPO_ITEMCC where CD_TIPO_ITEM = ?", cdTipoItem);
	}

	/** MANU_CXA.DEVOLVE_DS_EMOLUME: the description of an emolument. */
	public static String devolveDsEmolume(Connection connection, Long cdEmolume) throws SQLException {
		return (String) one(connection, "select DS_EMOLUME from T_EMOLUME where CD_EMOLUME = ?", cdEmolume);
	}

	/** MANU_CXA.DEVOLVE_DS_TIPPAG: the description of a payment type. */
	public static String devolveDsTippag(Connection connection, Long cdTippag) throws SQLException {
		return (String) one(connection, "select DS_TIPPAG from T_TIPPAG where CD_TIPPAG = ?", cdTippag);
	}

	/** MANU_CSE.DEVOLVE_GRAU1_CURSO: the degree of a course. */
	public static Long devolveGrau1Curso(Connection connection, Long cdCurso) throws SQLException {
		return asLong(one(connection, "select CD_GRAU1 from CURSOS where CD_CURSO = ?", cdCurso));
	}

	/** MANU_CSE.DEVOLVE_DS_TBGRAUS_CURSO: the description of a degree. */
	public static String devolveDsTbgrausCurso(Connection connection, Long cdGrau) throws SQLException {
		return (String) one(connection, "select DS_GRAU from T_GRAUS where CD_GRAU = ?", cdGrau);
	}

	/** Oracle's MONTHS_BETWEEN: whole months when the days of the month are the same (or both the last), else with the rest over 31 days. */
	public static BigDecimal monthsBetween(Timestamp date1, Timestamp date2) {
		if (date1 == null || date2 == null)
			return null;
		LocalDateTime d1 = date1.toLocalDateTime(), d2 = date2.toLocalDateTime();
		long months = (d1.getYear() - d2.getYear()) * 12L + d1.getMonthValue() - d2.getMonthValue();
		boolean lastDays = d1.getDayOfMonth() == d1.toLocalDate().lengthOfMonth() && d2.getDayOfMonth() == d2.toLocalDate().lengthOfMonth();
		if (d1.getDayOfMonth() == d2.getDayOfMonth() || lastDays)
			return BigDecimal.valueOf(months);
		// The fraction is worked out as a double, so the result keeps only about 16 significant
		// digits, unlike Oracle, whose NUMBER result keeps more. For example, 15 January against 1
		// January at the same time gives 14/31, about 0.4516129032258065.
		double rest = (d1.getDayOfMonth() - d2.getDayOfMonth() + (d1.toLocalTime().toSecondOfDay() - d2.toLocalTime().toSecondOfDay()) / 86400.0) / 31.0;
		return BigDecimal.valueOf(months + rest);
	}
}
