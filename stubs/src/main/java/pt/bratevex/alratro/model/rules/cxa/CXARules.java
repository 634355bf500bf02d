// Stand-in for the CXA (accounts) rules.
package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.cxa.dao.CXAFactory;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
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

	private RuleResult<IDataSet<GenericBeanAttributes>> movimentos(String sql, String codeLectivo, Long numberConta) throws RuleGroupException {
		List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
		try (PreparedStatement statement = connection().prepareStatement(sql)) {
			statement.setObject(1, numberConta);
			statement.setString(2, codeLectivo);
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData metadata = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= metadata.getColumnCount(); i++)
						row.put(metadata.getColumnLabel(i), rs.getObject(i));
					rows.add(new GenericBeanAttributes(row));
				}
			}
		} catch (SQLException e) {
			throw new RuleGroupException(e);
		}
		return new RuleResult<IDataSet<GenericBeanAttributes>>(true, new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ItemConta", rows, null));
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
