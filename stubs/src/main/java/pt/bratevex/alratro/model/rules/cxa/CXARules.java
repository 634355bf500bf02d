// Stand-in for the CXA (accounts) rules.
package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class CXARules {

	private final ISIGESInstance alratro;

	private CXARules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CXARules getInstance(ISIGESInstance alratro) {
		return new CXARules(alratro);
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
