// Stand-in for the CXA (accounts) rules.
package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import model.cxa.dao.CXAFactory;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.cxa.ConfigCxa;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.alratro.model.data.cxa.ViewItemsDetail;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.sil.datacontracts.ReferenciaMB;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class CXARules {

	/** The lines of one academic year of an account (parameters: the account, the year), as the financial situation lists them. */
	private static final String MOVIMENTOS_ANO = "SELECT X.DS_ITEM Descricao, X.CD_MODALIDADE Modalidade,\n"
	        + "       DECODE(X.CD_MODALIDADE, 'A', 'Anual', 'S', 'Semestral', 'M', 'Mensal', 'P', 'Prestações') DescModalidade,\n"
	        + "       (SELECT MAX(R.REFERENCIA_FMT) FROM REFERENCIA_ITEMSCC RI, REFERENCIAS R WHERE RI.NR_REFERENCIA = R.NR_REFERENCIA\n"
	        + "        AND RI.NR_CONTA = X.NR_CONTA AND RI.ITEM_CONTA = X.ITEM_CONTA AND R.CD_ESTADO = 'A') REFMB,\n"
	        + "       X.ITEM_CONTA ItemConta, X.DT_VENCIMENTO DataVencimento, TO_CHAR(X.DT_VENCIMENTO, 'DD/MM/YYYY') DataVencimentoFormato3,\n"
	        + "       X.VL_MONTANTE ValorMontante, MANU_CXA.DESC_MOEDA_CONV_REF(X.VL_MONTANTE, X.CD_MOEDA) DescValorMontante,\n"
	        + "       X.PCT_ACRESCIMO PctAcrescimo, X.PCT_DESCONTO PctDesconto, X.PCT_IVA PctIva, X.NR_PRESTACAO Prestacao, X.ANULADO Anulado,\n"
	        + "       X.QUANTIDADE Quantidade, X.OBSERVACOES Observacoes, X.ITEM_FACTURADO Facturado,\n"
	        + "       DECODE(X.CD_TIPO_ITEM, 'P', 'Propina', 'E', 'Emolumento', 'M', 'Multa', 'Outro') DescTipo,\n"
	        + "       CASE WHEN X.DIVIDA > 0 AND X.DT_VENCIMENTO < TRUNC(SYSDATE) THEN 'S' ELSE 'N' END Divida,\n"
	        + "       X.VL_TOTAL TotalValor, ROUND(X.VL_TOTAL * X.TAXA_CAMBIO, 2) Total, MANU_CXA.DESC_MOEDA_CONV_REF(X.VL_TOTAL, X.CD_MOEDA) DescTotal,\n"
	        + "       CASE WHEN X.ANULADO = 'N' AND X.DIVIDA <= 0 THEN 'S' ELSE 'N' END Pago, X.DT_ULT_RECEB DataUltimoRecebimento,\n"
	        + "       CASE WHEN X.DIVIDA > 0 AND X.DT_VENCIMENTO < TRUNC(SYSDATE) THEN ROUND(X.DIVIDA * NVL(X.PCT_MULTA, 0) / 100, 2) ELSE 0 END Multa,\n"
	        + "       X.CD_LECT_ALU AnoLectivo, X.CD_TIPO_ITEM Tipo, X.CD_PRODUTO Produto, X.ITEM_CONTA NumItem,\n"
	        + "       X.VL_PAGO TotalPago, MANU_CXA.DESC_MOEDA_CONV_REF(X.VL_PAGO, X.CD_MOEDA) DescTotalPago, X.DIVIDA TotalDivida,\n"
	        + "       CASE WHEN X.CD_TIPO_ITEM = 'P' THEN X.DS_ITEM || ' ' || SUBSTR(X.CD_LECT_ALU, 1, 4) || '/' || SUBSTR(X.CD_LECT_ALU, 1, 2)\n"
	        + "            || SUBSTR(X.CD_LECT_ALU, 5, 2) END DsPropina,\n"
	        + "       MANU_CXA.DESC_MOEDA_CONV_REF(X.DIVIDA, X.CD_MOEDA) DescTotalDivida\n"
	        + "FROM   (SELECT L.*, CASE WHEN L.ANULADO = 'S' THEN 0 ELSE L.VL_TOTAL - L.VL_PAGO END DIVIDA FROM (" + CXAFactory.LINHAS_CONTA + ") L) X\n"
	        + "WHERE  X.CD_LECT_ALU = ?";

	private final ISIGESInstance alratro;

	private CXARules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CXARules getInstance(ISIGESInstance alratro) {
		return new CXARules(alratro);
	}


	@SuppressWarnings("deprecation")
	private Connection connection() {
		return alratro.getSession().connection();
	}

	/** The label of an academic year code: 202324 is 2023/2024. */
	private static String anoLectivo(String code) {
		return code.length() == 6 ? code.substring(0, 4) + "/" + code.substring(0, 2) + code.substring(4) : code;
	}

	/** The academic years in which the account has tuition items, the latest first: code to label. */
	public Map<String, String> buildAnosLetivosMapWithPropinasAluno(Long numberConta) throws DataSetException {
		Map<String, String> anos = new LinkedHashMap<String, String>();
		try (PreparedStatement statement = connection().prepareStatement(
		        "SELECT DISTINCT CD_LECT_ALU FROM ITEMSCC WHERE NR_CONTA = ? AND CD_TIPO_ITEM = 'P' AND CD_LECT_ALU IS NOT NULL ORDER BY CD_LECT_ALU DESC")) {
			statement.setObject(1, numberConta);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next())
					anos.put(rs.getString(1), anoLectivo(rs.getString(1)));
			}
		} catch (SQLException e) {
			throw new DataSetException(e);
		}
		return anos;
	}

	private RuleResult<IDataSet<GenericBeanAttributes>> movimentos(String sql, String codeLectivo, Long numberConta) {
		return new RuleResult<IDataSet<GenericBeanAttributes>>(true, new SQLDataSet(alratro.getSession(), sql, SQLDialect.ORACLE, numberConta, codeLectivo));
	}

	/** The tuition lines of the account in that academic year. */
	public RuleResult<IDataSet<GenericBeanAttributes>> getSQLDataSetPropinasAnoLetivo(String codeLectivo, Long numberConta) throws RuleGroupException {
		return movimentos(MOVIMENTOS_ANO + " AND X.CD_TIPO_ITEM = 'P'", codeLectivo, numberConta);
	}

	/** All the lines (tuition, fees, fines, ...) of the account in that academic year. */
	public RuleResult<IDataSet<GenericBeanAttributes>> getSQLDataSetMovimentosCXA(String codeLectivo, Long numberConta) throws RuleGroupException {
		return movimentos(MOVIMENTOS_ANO, codeLectivo, numberConta);
	}

	/** The symbol of the reference currency. */
	public String getDescMoedaSigla() throws DataSetException {
		try {
			return CXAFactory.siglaMoedaRef(connection());
		} catch (SQLException e) {
			throw new DataSetException(e);
		}
	}
	/** The accounts area's settings. */
	public ConfigCxa getConfigCXA() throws DataSetException {
		return new HibernateDataSet<ConfigCxa>(ConfigCxa.class).query().singleValue();
	}

	/** Runs database writes in the request's transaction (one begun and committed here when none is open). */
	private <T> RuleResult<T> write(Work<T> work) {
		try {
			return ALRATROFactory.executeTaskSameTransaction(null, beans -> work.run());
		} catch (Exception e) {
			return new RuleResult<T>(false, null, e);
		}
	}

	private interface Work<T> {
		RuleResult<T> run() throws Exception;
	}

	/** A new account for the holder the select (of NR_CONTA, ID_INDIVIDUO and the holder's columns) finds. */
	private RuleResult<Long> criaContaCorrente(final String columns, final String select, final Object... keys) {
		return write(() -> {
			long numberConta;
			try (PreparedStatement next = connection().prepareStatement("SELECT NVL(MAX(NR_CONTA), 0) + 1 FROM CXA.T_CONTASCORRENTES");
			        ResultSet rs = next.executeQuery()) {
				rs.next();
				numberConta = rs.getLong(1);
			}
			try (PreparedStatement insert = connection().prepareStatement("INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO, " + columns + ") " + select)) {
				insert.setLong(1, numberConta);
				for (int i = 0; i < keys.length; i++)
					insert.setObject(i + 2, keys[i]);
				return insert.executeUpdate() == 1 ? new RuleResult<Long>(true, numberConta) : new RuleResult<Long>(false);
			}
		});
	}

	public RuleResult<Long> criaContaCorrenteAluno(Long codeCurso, Long codeAluno) {
		return criaContaCorrente("CD_CURSO, CD_ALUNO", "SELECT ?, ID_INDIVIDUO, CD_CURSO, CD_ALUNO FROM ALUNOS WHERE CD_CURSO = ? AND CD_ALUNO = ?", codeCurso,
		        codeAluno);
	}

	public RuleResult<Long> criaContaCorrenteCandidato(String codeLectivo, Long codeCandidato) {
		return criaContaCorrente("CD_LECT_CAND, CD_CANDIDATO",
		        "SELECT ?, ID_INDIVIDUO, CD_LECTIVO, CD_CANDIDATO FROM CANDIDATOS WHERE CD_LECTIVO = ? AND CD_CANDIDATO = ?", codeLectivo, codeCandidato);
	}

	public RuleResult<Long> criaContaCorrenteFuncionario(Long codeFuncionario) {
		return criaContaCorrente("CD_FUNC", "SELECT ?, ID_INDIVIDUO, CD_FUNC FROM FUNCIONARIOS WHERE CD_FUNC = ?", codeFuncionario);
	}

	public RuleResult<Long> criaContaCorrenteEntidade(Long tableEntidadesId) {
		return criaContaCorrente("CD_ENTIDAD", "SELECT ?, NULL, CD_ENTIDAD FROM T_ENTIDADES WHERE CD_ENTIDAD = ?", tableEntidadesId);
	}

	/** The account's items with an amount still to pay, the earliest due first (a query callers may filter further). */
	public RuleResult<Query<ViewItemsDetail>> getItemsAPagamento(Long numberConta) {
		Query<ViewItemsDetail> query = new HibernateDataSet<ViewItemsDetail>(ViewItemsDetail.class).query();
		query.equals(ViewItemsDetail.FK().id().NUMBERCONTA(), String.valueOf(numberConta));
		query.graterThan(ViewItemsDetail.FK().VLTOTALFALTA(), "0");
		query.sortBy(ViewItemsDetail.FK().DATEVENCIMENTO(), SortMode.ASCENDING);
		return new RuleResult<Query<ViewItemsDetail>>(true, query);
	}

	/** The MB reference (9 digits: a 7 digit number and its 2 check digits) of an entity, a number and an amount. */
	static String referenciaMB(long entidade, long numero, BigDecimal valor) {
		String control = String.format("%05d%07d%08d", entidade % 100000, numero % 10000000,
		        valor.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue() % 100000000);
		int[] weights = { 51, 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34, 81, 76, 27, 90, 9, 30, 3 };
		int sum = 0;
		for (int i = 0; i < weights.length; i++)
			sum += (control.charAt(i) - '0') * weights[i];
		return String.format("%07d%02d", numero % 10000000, 98 - sum % 97);
	}

	/** The active SIBS entity of an institution, null when it has none. */
	private Long entidadeSibs(Long idIfinanceira) throws SQLException {
		try (PreparedStatement statement = connection().prepareStatement("SELECT MIN(ENTIDADE) FROM ENTIDADE_SIBS WHERE ID_IFINANCEIRA = ? AND ACTIVA = 'S'")) {
			statement.setObject(1, idIfinanceira);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() && rs.getObject(1) != null ? rs.getLong(1) : null;
			}
		}
	}

	/** Records a new reference in force of an entity for account items or one plan instalment, replacing (R) the ones they had; gives its
	 *  9 digits (made of the amount). */
	private String registaReferencia(Long numberConta, long entidade, BigDecimal valor, List<Long> itensConta, Long idPrestacao) throws SQLException {
		for (Long item : itensConta)
			try (PreparedStatement replace = connection().prepareStatement("UPDATE REFERENCIAS SET CD_ESTADO = 'R' WHERE CD_ESTADO <> 'R' AND NR_REFERENCIA IN"
			        + " (SELECT NR_REFERENCIA FROM REFERENCIA_ITEMSCC WHERE NR_CONTA = ? AND ITEM_CONTA = ?)")) {
				replace.setObject(1, numberConta);
				replace.setObject(2, item);
				replace.executeUpdate();
			}
		if (idPrestacao != null)
			try (PreparedStatement replace = connection().prepareStatement("UPDATE REFERENCIAS SET CD_ESTADO = 'R' WHERE CD_ESTADO <> 'R' AND ID_PPAGTO_PREST = ?")) {
				replace.setObject(1, idPrestacao);
				replace.executeUpdate();
			}
		long numero;
		try (PreparedStatement next = connection().prepareStatement("SELECT NVL(MAX(NR_REFERENCIA), 0) + 1 FROM REFERENCIAS"); ResultSet rs = next.executeQuery()) {
			rs.next();
			numero = rs.getLong(1);
		}
		String referencia = referenciaMB(entidade, numero, valor);
		try (PreparedStatement insert = connection()
		        .prepareStatement("INSERT INTO REFERENCIAS (NR_REFERENCIA, CD_ESTADO, REFERENCIA_FMT, ENTIDADE, ID_PPAGTO_PREST) VALUES (?, 'A', ?, ?, ?)")) {
			insert.setLong(1, numero);
			insert.setString(2, referencia);
			insert.setString(3, String.valueOf(entidade));
			insert.setObject(4, idPrestacao);
			insert.executeUpdate();
		}
		for (Long item : itensConta)
			try (PreparedStatement link = connection().prepareStatement("INSERT INTO REFERENCIA_ITEMSCC (NR_REFERENCIA, NR_CONTA, ITEM_CONTA) VALUES (?, ?, ?)")) {
				link.setLong(1, numero);
				link.setObject(2, numberConta);
				link.setObject(3, item);
				link.executeUpdate();
			}
		return referencia;
	}

	/**
	 * References for a set of account items or plan instalments: one per financial institution of the items (one per instalment),
	 * "entidade-referencia-valor-idFinanceira" each, with the SIBS entity of the institution and the sum still to pay. Items that already have a reference in force keep it unless the settings allow a new one; when no reference can be
	 * made, the result lists why, item by item.
	 */
	private RuleResult<List<String>> criaReferencias(final Long numberConta, final List<Long> ids, final boolean prestacoes) {
		return write(() -> {
			boolean substitui = CXAConfiguration.getInstance().getPermiteGerarRefMBParaItensQueJaTenham();
			Map<String, List<Long>> grupos = new LinkedHashMap<String, List<Long>>();
			Map<String, BigDecimal> valores = new LinkedHashMap<String, BigDecimal>();
			List<String> avisos = new ArrayList<String>();
			String sql = prestacoes
			        ? "SELECT (SELECT MAX(I.ID_IFINANCEIRA) FROM PLANO_PAGTO_ITEM P, ITEMSCC I WHERE P.ID_PPAGTO_PREST = X.ID AND I.NR_CONTA = P.NR_CONTA"
			                + " AND I.ITEM_CONTA = P.ITEM_CONTA), X.VL_PRESTACAO,"
			                + " (SELECT MAX(R.REFERENCIA_FMT) FROM REFERENCIAS R WHERE R.ID_PPAGTO_PREST = X.ID AND R.CD_ESTADO <> 'R')"
			                + " FROM PLANO_PAGTO_PREST X WHERE X.ID = ? AND X.LIQUIDADA = 'N'"
			                + " AND EXISTS (SELECT 1 FROM PLANO_PAGTO P WHERE P.ID = X.ID_PLANO_PAGTO AND P.NR_CONTA = ?)"
			        : "SELECT V.ID_IFINANCEIRA, V.VL_TOTAL_FALTA, (SELECT MAX(R.REFERENCIA_FMT) FROM REFERENCIA_ITEMSCC RI, REFERENCIAS R"
			                + " WHERE RI.NR_REFERENCIA = R.NR_REFERENCIA AND RI.NR_CONTA = V.NR_CONTA AND RI.ITEM_CONTA = V.ITEM_CONTA AND R.CD_ESTADO <> 'R')"
			                + " FROM VWITEMSCC V WHERE V.ITEM_CONTA = ? AND V.NR_CONTA = ? AND V.VL_TOTAL_FALTA > 0";
			for (Long id : ids)
				try (PreparedStatement statement = connection().prepareStatement(sql)) {
					statement.setObject(1, id);
					statement.setObject(2, numberConta);
					try (ResultSet rs = statement.executeQuery()) {
						if (!rs.next()) {
							avisos.add("Item " + id + ": nada a pagar");
							continue;
						}
						if (rs.getString(3) != null && !substitui) {
							avisos.add("Item " + id + ": já tem a referência " + rs.getString(3));
							continue;
						}
						String grupo = rs.getLong(1) + (prestacoes ? ":" + id : "");
						grupos.computeIfAbsent(grupo, g -> new ArrayList<Long>()).add(id);
						valores.merge(grupo, rs.getBigDecimal(2), BigDecimal::add);
					}
				}
			List<String> referencias = new ArrayList<String>();
			for (Map.Entry<String, List<Long>> grupo : grupos.entrySet()) {
				Long idIfinanceira = Long.valueOf(grupo.getKey().split(":")[0]);
				Long entidade = entidadeSibs(idIfinanceira);
				if (entidade == null) {
					avisos.add("Instituição financeira " + idIfinanceira + ": sem entidade SIBS ativa");
					continue;
				}
				BigDecimal valor = valores.get(grupo.getKey());
				String referencia = registaReferencia(numberConta, entidade, valor, prestacoes ? new ArrayList<Long>() : grupo.getValue(),
				        prestacoes ? grupo.getValue().get(0) : null);
				referencias.add(entidade + "-" + referencia + "-" + valor.toPlainString() + "-" + idIfinanceira);
			}
			return referencias.isEmpty() ? new RuleResult<List<String>>(false, avisos) : new RuleResult<List<String>>(true, referencias);
		});
	}

	public RuleResult<List<String>> criaReferenciasMB(Long numberConta, List<Long> itensConta) {
		return criaReferencias(numberConta, itensConta, false);
	}

	public RuleResult<List<String>> criaReferenciasMBPrestacoesPlanoPagamento(Long numberConta, List<Long> idsPrestacao) {
		return criaReferencias(numberConta, idsPrestacao, true);
	}

	/**
	 * The reference a real-time SIBS provider gives for the entity, amount and dates of the request; the stand-in of the provider
	 * computes it as the batch does and records it for the items (cart ids: item numbers, or PrestacaoPP:id for an instalment).
	 */
	public RuleResult<String> criaReferenciasMBRealTime(final ReferenciaMB referenciaMB, Individuo individuo, final Map<String, String> itens,
	        final boolean isItensCC, String idFinanceira, Object contexto) {
		return write(() -> {
			List<Long> itensConta = new ArrayList<Long>();
			Long idPrestacao = null;
			for (String id : itens.keySet())
				if (isItensCC)
					itensConta.add(Long.valueOf(id));
				else
					idPrestacao = Long.valueOf(id.substring(id.indexOf(':') + 1));
			return new RuleResult<String>(true, registaReferencia(referenciaMB.getNumeroConta(), referenciaMB.getEntidade(), referenciaMB.getValor(), itensConta,
			        idPrestacao));
		});
	}

	/** The payment document (plain text) of a reference in force: entity, reference, amount, deadline and what it pays. */
	public RuleResult<IDocumentResponse> getDocumentoPagamentoReferencias(Long idFinanceira, final Long numberReferencia) throws DataSetException {
		final StringBuilder text = new StringBuilder("Pagamento por referência Multibanco\n");
		// the amount and deadline: what the items (or the instalment) it pays still owe and when the last of them falls due
		try (PreparedStatement statement = connection().prepareStatement("SELECT R.ENTIDADE, R.REFERENCIA_FMT,"
		        + " NVL((SELECT SUM(V.VL_TOTAL_FALTA) FROM REFERENCIA_ITEMSCC RI, VWITEMSCC V WHERE RI.NR_REFERENCIA = R.NR_REFERENCIA AND V.NR_CONTA = RI.NR_CONTA"
		        + " AND V.ITEM_CONTA = RI.ITEM_CONTA), (SELECT P.VL_PRESTACAO FROM PLANO_PAGTO_PREST P WHERE P.ID = R.ID_PPAGTO_PREST)),"
		        + " NVL((SELECT MAX(V.DT_VENCIMENTO) FROM REFERENCIA_ITEMSCC RI, VWITEMSCC V WHERE RI.NR_REFERENCIA = R.NR_REFERENCIA AND V.NR_CONTA = RI.NR_CONTA"
		        + " AND V.ITEM_CONTA = RI.ITEM_CONTA), (SELECT P.DT_VENCIMENTO FROM PLANO_PAGTO_PREST P WHERE P.ID = R.ID_PPAGTO_PREST)), R.NR_REFERENCIA"
		        + " FROM REFERENCIAS R WHERE R.REFERENCIA_FMT = LPAD(?, 9, '0') AND R.CD_ESTADO <> 'R' AND (? IS NULL OR EXISTS (SELECT 1 FROM ENTIDADE_SIBS S"
		        + " WHERE S.ENTIDADE = R.ENTIDADE AND S.ID_IFINANCEIRA = ?))")) {
			statement.setString(1, String.valueOf(numberReferencia));
			statement.setObject(2, idFinanceira);
			statement.setObject(3, idFinanceira);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					return new RuleResult<IDocumentResponse>(false, null, new Exception("Referência " + numberReferencia + " desconhecida"));
				String ref = rs.getString(2);
				text.append("Entidade: ").append(rs.getString(1)).append('\n');
				text.append("Referência: ").append(ref.substring(0, 3)).append(' ').append(ref.substring(3, 6)).append(' ').append(ref.substring(6)).append('\n');
				text.append("Montante: ").append(rs.getBigDecimal(3).setScale(2, RoundingMode.HALF_UP)).append(' ').append(getDescMoedaSigla()).append('\n');
				if (rs.getTimestamp(4) != null)
					text.append("Data limite: ").append(new SimpleDateFormat("dd/MM/yyyy").format(rs.getTimestamp(4))).append('\n');
				try (PreparedStatement items = connection().prepareStatement("SELECT I.DS_ITEM FROM REFERENCIA_ITEMSCC RI, ITEMSCC I WHERE RI.NR_REFERENCIA = ?"
				        + " AND I.NR_CONTA = RI.NR_CONTA AND I.ITEM_CONTA = RI.ITEM_CONTA ORDER BY I.ITEM_CONTA")) {
					items.setLong(1, rs.getLong(5));
					try (ResultSet item = items.executeQuery()) {
						while (item.next())
							text.append(" - ").append(item.getString(1)).append('\n');
					}
				}
			}
		} catch (SQLException e) {
			throw new DataSetException(e);
		}
		return new RuleResult<IDocumentResponse>(true, new IDocumentResponse() {

			@Override
			public String getMimeType() {
				return "text/plain; charset=UTF-8";
			}

			@Override
			public String getFileName() {
				return "referencia-" + numberReferencia + ".txt";
			}

			@Override
			public byte[] getContent() {
				return text.toString().getBytes(StandardCharsets.UTF_8);
			}
		});
	}

	/**
	 * The IRS declaration of a year, account and invoice taxpayer: its document (the amounts received in that year on the account's
	 * invoices to that taxpayer) goes to the document repository, and the declaration row, new in state "C" or the existing one of
	 * the same year, account and taxpayer, gets it.
	 */
	@SuppressWarnings("deprecation")
	public RuleResult<DeclaracoesIrs> criaDeclaracaoIRS(Long anoCivil, Long numberConta, String numberContribuinteFactura, String numberContribuinte,
	        String nomeFactura, String email) throws DataSetException, DocumentRepositoryException, SQLException {
		StringBuilder text = new StringBuilder();
		text.append("Declaração para efeitos de IRS - ano civil ").append(anoCivil).append("\n");
		text.append("Sujeito passivo: ").append(nomeFactura).append(" (NIF ").append(numberContribuinteFactura).append(")\n");
		text.append("Conta corrente: ").append(numberConta).append("\n\nValores recebidos:\n");
		BigDecimal total = BigDecimal.ZERO;
		try (PreparedStatement statement = alratro.getSession().connection().prepareStatement(
		        "select i.ITEM_CONTA, i.DS_ITEM, sum(ri.VL_RECEBIDO) VALOR from CXA.T_RECEBIMENTOS r"
		                + " join RECEB_ITEMS ri on ri.NR_CONTA = r.NR_CONTA and ri.NR_RECEBIMENTO = r.NR_RECEBIMENTO"
		                + " join CXA.T_FACTURAS f on f.ID_IFINANCEIRA = ri.ID_IFINANCEIRA and f.ID_SERIE = ri.ID_SERIE_FACT and f.NR_FACTURA = ri.NR_FACTURA"
		                + " join ITEMSCC i on i.NR_CONTA = ri.NR_CONTA and i.ITEM_CONTA = ri.ITEM_CONTA"
		                + " where r.NR_CONTA = ? and extract(year from r.DT_RECEBIMENTO) = ? and nvl(r.CD_IMPRESSO, 'N') <> 'A'"
		                + " and nvl(f.NR_CONTRIBUINTE_FACTURA, '-') = nvl(?, '-')"
		                + " group by i.ITEM_CONTA, i.DS_ITEM order by i.ITEM_CONTA")) {
			statement.setLong(1, numberConta);
			statement.setLong(2, anoCivil);
			statement.setString(3, numberContribuinteFactura);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					text.append("  ").append(rs.getString("DS_ITEM")).append(": ").append(rs.getBigDecimal("VALOR").setScale(2)).append("\n");
					total = total.add(rs.getBigDecimal("VALOR"));
				}
			}
		}
		text.append("Total: ").append(total.setScale(2)).append("\n");

		DocumentRepositoryEntry document = new DocumentRepositoryEntry();
		document.setFileName("DeclaracaoIRS_" + anoCivil + "_" + numberConta + "_" + numberContribuinteFactura + ".txt");
		document.setMimeType("text/plain; charset=UTF-8");
		document.setBytes(text.toString().getBytes(StandardCharsets.UTF_8));
		DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).addDocument(document);

		DeclaracoesIrs declaracao = alratro.getCXA().getDeclaracoesIrsDataSet().query()
		        .addFilter(new Filter("anoCivil", FilterType.EQUALS, anoCivil.toString()))
		        .addFilter(new Filter(DeclaracoesIrs.FK().contascorrentes().NUMBERCONTA(), FilterType.EQUALS, numberConta.toString()))
		        .addFilter(new Filter("numberContribuinteDocumento", FilterType.EQUALS, numberContribuinteFactura)).singleValue();
		boolean nova = declaracao == null;
		if (nova) {
			declaracao = new DeclaracoesIrs();
			try (PreparedStatement statement = alratro.getSession().connection().prepareStatement("select SEQ_DECLARACOES_IRS.nextval from dual");
			        ResultSet rs = statement.executeQuery()) {
				rs.next();
				declaracao.setId(rs.getLong(1));
			}
			declaracao.setEstado("C");
			declaracao.setAnoCivil(anoCivil);
			declaracao.setContascorrentes(Contascorrentes.getDataSetInstance().get(numberConta.toString()));
			declaracao.setNumberContribuinteDocumento(numberContribuinteFactura);
		}
		declaracao.setDateCriacao(new Date());
		declaracao.setNameSujeitoPassivo(nomeFactura);
		declaracao.setNumberContribuinteConta(numberContribuinte);
		declaracao.setEmail(email);
		declaracao.setIdDocumento(document.getId());
		if (nova)
			alratro.getCXA().getDeclaracoesIrsDataSet().insert(declaracao);
		else
			alratro.getCXA().getDeclaracoesIrsDataSet().update(declaracao);
		return new RuleResult<DeclaracoesIrs>(true, declaracao);
	}
}
