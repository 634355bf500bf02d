// Stand-in for the data model's DAO of the CXA area: account totals from the account's items, receipts and payment plans.
package model.cxa.dao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.bratevex.alratro.model.rules.cxa.PlanoPagamentosConstants;
import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class CXAFactory {

	/**
	 * The lines of an account (parameter: the account number): each item with its total (amount x quantity, less the discount, plus
	 * the increase and the VAT), what was received for it, the date of the last receipt and the exchange rate of its currency to the
	 * reference one.
	 */
	public static final String LINHAS_CONTA = "SELECT I.NR_CONTA, I.ITEM_CONTA, I.DS_ITEM, I.CD_TIPO_ITEM, I.CD_PRODUTO, I.CD_LECT_ALU, I.CD_MODALIDADE,\n"
	        + "       I.NR_PRESTACAO, I.DT_VENCIMENTO, I.VL_MONTANTE, I.QUANTIDADE, I.PCT_IVA, I.PCT_DESCONTO, I.PCT_ACRESCIMO, I.PCT_MULTA,\n"
	        + "       NVL(I.ANULADO, 'N') ANULADO, NVL(I.ITEM_FACTURADO, 'N') ITEM_FACTURADO, I.OBSERVACOES, I.CD_MOEDA,\n"
	        + "       NVL(M.TAXA_CAMBIO, 1) TAXA_CAMBIO,\n"
	        + "       ROUND(NVL(I.VL_MONTANTE, 0) * NVL(I.QUANTIDADE, 1) * (100 - NVL(I.PCT_DESCONTO, 0)) / 100\n"
	        + "             * (100 + NVL(I.PCT_ACRESCIMO, 0)) / 100 * (100 + NVL(I.PCT_IVA, 0)) / 100, 2) VL_TOTAL,\n"
	        + "       NVL((SELECT SUM(R.VL_RECEBIDO) FROM RECEB_ITEMS R WHERE R.NR_CONTA = I.NR_CONTA AND R.ITEM_CONTA = I.ITEM_CONTA), 0) VL_PAGO,\n"
	        + "       (SELECT MAX(R.DT_CRIACAO) FROM RECEB_ITEMS R WHERE R.NR_CONTA = I.NR_CONTA AND R.ITEM_CONTA = I.ITEM_CONTA) DT_ULT_RECEB\n"
	        + "FROM   ITEMSCC I LEFT JOIN T_MOEDAS M ON M.CD_MOEDA = I.CD_MOEDA\n" + "WHERE  I.NR_CONTA = ?";

	/** One line of the account, amounts in the reference currency. */
	private static class Linha {

		long itemConta;

		String tipo;

		LocalDate vencimento;

		boolean anulado;

		BigDecimal total, pago, pctMulta;

		BigDecimal divida() {
			return anulado ? BigDecimal.ZERO : total.subtract(pago);
		}

		boolean vencida(LocalDate hoje) {
			return vencimento != null && vencimento.isBefore(hoje);
		}
	}

	@SuppressWarnings("deprecation")
	private static Connection connection() {
		return HibernateUtil.getSession().connection();
	}

	private static List<Linha> linhas(Long numberConta) throws SQLException {
		List<Linha> linhas = new ArrayList<Linha>();
		try (PreparedStatement statement = connection().prepareStatement(LINHAS_CONTA)) {
			statement.setObject(1, numberConta);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					Linha linha = new Linha();
					BigDecimal taxa = rs.getBigDecimal("TAXA_CAMBIO");
					linha.itemConta = rs.getLong("ITEM_CONTA");
					linha.tipo = rs.getString("CD_TIPO_ITEM");
					linha.vencimento = rs.getDate("DT_VENCIMENTO") == null ? null : rs.getDate("DT_VENCIMENTO").toLocalDate();
					linha.anulado = "S".equals(rs.getString("ANULADO"));
					linha.total = rs.getBigDecimal("VL_TOTAL").multiply(taxa);
					linha.pago = rs.getBigDecimal("VL_PAGO").multiply(taxa);
					linha.pctMulta = rs.getBigDecimal("PCT_MULTA") == null ? BigDecimal.ZERO : rs.getBigDecimal("PCT_MULTA");
					linhas.add(linha);
				}
			}
		}
		return linhas;
	}

	/** The items of the account that are in a plan in force (active or in default). */
	private static Set<Long> itemsEmPlano(Long numberConta) throws SQLException {
		Set<Long> items = new HashSet<Long>();
		try (PreparedStatement statement = connection().prepareStatement("SELECT PI.ITEM_CONTA FROM PLANO_PAGTO_ITEM PI, PLANO_PAGTO P\n"
		        + "WHERE P.ID = PI.ID_PLANO_PAGTO AND PI.NR_CONTA = ? AND P.ESTADO IN (?, ?)")) {
			statement.setObject(1, numberConta);
			statement.setString(2, PlanoPagamentosConstants.ESTADO_ACTIVO);
			statement.setString(3, PlanoPagamentosConstants.ESTADO_INCUMPRIMENTO);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next())
					items.add(rs.getLong(1));
			}
		}
		return items;
	}

	private static Double toDouble(BigDecimal value) {
		return value == null ? null : value.setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	private static String toText(BigDecimal value) {
		return value == null ? null : value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/** {overdue debt of the items of a type, days since the oldest of them fell due}; nulls when there is none. */
	private static Object[] dividaVencida(Long numberConta, String tipo) throws SQLException {
		LocalDate hoje = LocalDate.now();
		BigDecimal soma = null;
		LocalDate maisAntiga = null;
		for (Linha linha : linhas(numberConta))
			if (tipo.equals(linha.tipo) && linha.vencida(hoje) && linha.divida().signum() > 0) {
				soma = soma == null ? linha.divida() : soma.add(linha.divida());
				if (maisAntiga == null || linha.vencimento.isBefore(maisAntiga))
					maisAntiga = linha.vencimento;
			}
		return new Object[] { toDouble(soma), maisAntiga == null ? null : ChronoUnit.DAYS.between(maisAntiga, hoje) };
	}

	/** The symbol of the reference currency (T_MOEDAS.MOEDA_REF = 'S'); null when none is set. */
	public static String siglaMoedaRef(Connection connection) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("SELECT MIN(DS_SIGLA) FROM T_MOEDAS WHERE MOEDA_REF = 'S'");
		        ResultSet rs = statement.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	public String getSiglaMoedaRef() throws SQLException {
		return siglaMoedaRef(connection());
	}

	/** {debt of overdue tuition items, days since the oldest of them fell due}. */
	public Object[] getValorPropinasDivida(Long numberConta) throws SQLException {
		return dividaVencida(numberConta, "P");
	}

	/** {debt of overdue fee items, days since the oldest of them fell due}. */
	public Object[] getValorEmolumentosDivida(Long numberConta) throws SQLException {
		return dividaVencida(numberConta, "E");
	}

	/**
	 * Tuition falling due from today to diasAntecedencia days ahead: {number of items and instalments, days to the nearest due date,
	 * amount}. With a payment plan, the items in a plan in force count through the plan's unpaid instalments instead.
	 */
	public Object[] getValorPropinasVencer(Long numberConta, Integer diasAntecedencia, boolean temPlanoPagamentos) throws SQLException {
		LocalDate hoje = LocalDate.now(), limite = hoje.plusDays(diasAntecedencia == null ? 0 : diasAntecedencia);
		Set<Long> emPlano = temPlanoPagamentos ? itemsEmPlano(numberConta) : new HashSet<Long>();
		List<LocalDate> vencimentos = new ArrayList<LocalDate>();
		BigDecimal soma = null;
		for (Linha linha : linhas(numberConta))
			if ("P".equals(linha.tipo) && linha.vencimento != null && !linha.vencimento.isBefore(hoje) && !linha.vencimento.isAfter(limite)
			        && linha.divida().signum() > 0 && !emPlano.contains(linha.itemConta)) {
				soma = soma == null ? linha.divida() : soma.add(linha.divida());
				vencimentos.add(linha.vencimento);
			}
		if (temPlanoPagamentos)
			try (PreparedStatement statement = connection().prepareStatement(
			        "SELECT PR.DT_VENCIMENTO, (PR.VL_PRESTACAO - MANU_CXA.VALOR_PAGO_PPAGTO_PREST(PR.ID, PR.CD_MOEDA)) * NVL(M.TAXA_CAMBIO, 1)\n"
			                + "FROM   PLANO_PAGTO P JOIN PLANO_PAGTO_PREST PR ON PR.ID_PLANO_PAGTO = P.ID LEFT JOIN T_MOEDAS M ON M.CD_MOEDA = PR.CD_MOEDA\n"
			                + "WHERE  P.NR_CONTA = ? AND P.ESTADO IN (?, ?) AND NVL(PR.LIQUIDADA, 'N') <> 'S' AND PR.DT_VENCIMENTO >= ? AND PR.DT_VENCIMENTO <= ?")) {
				statement.setObject(1, numberConta);
				statement.setString(2, PlanoPagamentosConstants.ESTADO_ACTIVO);
				statement.setString(3, PlanoPagamentosConstants.ESTADO_INCUMPRIMENTO);
				statement.setDate(4, java.sql.Date.valueOf(hoje));
				statement.setDate(5, java.sql.Date.valueOf(limite));
				try (ResultSet rs = statement.executeQuery()) {
					while (rs.next())
						if (rs.getBigDecimal(2).signum() > 0) {
							soma = soma == null ? rs.getBigDecimal(2) : soma.add(rs.getBigDecimal(2));
							vencimentos.add(rs.getDate(1).toLocalDate());
						}
				}
			}
		LocalDate proximo = vencimentos.isEmpty() ? null : java.util.Collections.min(vencimentos);
		return new Object[] { vencimentos.size(), proximo == null ? null : ChronoUnit.DAYS.between(hoje, proximo), toDouble(soma) };
	}

	/** What is still owed of the account's fines, as a number with a '.'; null when there is none. */
	public String getValorMultasDivida(Long numberConta) throws SQLException {
		BigDecimal soma = null;
		for (Linha linha : linhas(numberConta))
			if ("M".equals(linha.tipo) && linha.divida().signum() > 0)
				soma = soma == null ? linha.divida() : soma.add(linha.divida());
		return toText(soma);
	}

	/** The fines the overdue items would bring (their fine percentage of what is owed), as a number with a '.'; null when none. */
	public String getValorPrevisaoMultas(Long numberConta) throws SQLException {
		LocalDate hoje = LocalDate.now();
		BigDecimal soma = null;
		for (Linha linha : linhas(numberConta))
			if (linha.vencida(hoje) && linha.divida().signum() > 0 && linha.pctMulta.signum() > 0) {
				BigDecimal multa = linha.divida().multiply(linha.pctMulta).divide(new BigDecimal(100), 2, java.math.RoundingMode.HALF_UP);
				soma = soma == null ? multa : soma.add(multa);
			}
		return toText(soma);
	}

	/**
	 * {balance: received less charged, charged (totals of the items already due), received, overdue debt}, all in the reference
	 * currency.
	 */
	public Object[] getSaldoConta(Long numberConta) throws SQLException {
		LocalDate hoje = LocalDate.now();
		BigDecimal debitado = BigDecimal.ZERO, recebido = BigDecimal.ZERO, divida = BigDecimal.ZERO;
		for (Linha linha : linhas(numberConta)) {
			recebido = recebido.add(linha.pago);
			if (!linha.anulado && linha.vencida(hoje)) {
				debitado = debitado.add(linha.total);
				if (linha.divida().signum() > 0)
					divida = divida.add(linha.divida());
			}
		}
		return new Object[] { toDouble(recebido.subtract(debitado)), toDouble(debitado), toDouble(recebido), toDouble(divida) };
	}
}
