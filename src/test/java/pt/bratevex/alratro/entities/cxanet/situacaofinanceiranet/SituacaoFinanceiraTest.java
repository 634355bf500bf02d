/*
 * Checks the student's financial-situation and tuition pages against one shared fixture. host()
 * creates the schema, writes the CXA configuration and inserts the data. Each test then starts the
 * services, logs in, and checks fragments of the page or ajax-grid text it gets back. Every
 * expected total is derived from that fixture, so changing an amount, due offset or receipt there
 * moves several assertions at once.
 */
package pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import pt.bratevex.dif.host.HostClient;

public class SituacaoFinanceiraTest {

	/** A student (aluno1, account 9001) with tuition, fee, fine and annulled items, receipts, an active plan and IRS declarations. */
	public static HostClient host() throws Exception {
		HostClient host = new HostClient().schema();
		// The configuration folder starts as an empty temporary directory, so the CXA subfolder
		// must be created before the file can be written.
		File config = new File(host.configDir, "CXA/General.properties");
		config.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(config)) {
			// With a 15-day window, item 2 (due in 10 days), item 7 (8 days) and instalment 12 (5
			// days) all fall inside it.
			writer.write("avisoPropinasAVencerDiasAntecedencia=15\n");
		}
		// aluno1 is tied by course 10 and student 501 to account 9001, which has CD_CURSO and
		// CD_ALUNO set. aluno2's account 9002 has only the individual, and the no-account test
		// relies on that.
		host.sql("INSERT INTO DIF_USERS VALUES ('aluno1', 'alunos', 'codeCurso=10,codeAluno=501')",
		        "INSERT INTO DIF_USERS VALUES ('aluno2', 'alunos', 'codeCurso=10,codeAluno=502')",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME) VALUES (1, 'Ana Silva')", "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME) VALUES (2, 'Rui Costa')",
		        "INSERT INTO T_PRECOS VALUES (1)", "INSERT INTO CURSOS (CD_CURSO, NM_CURSO, CD_PRECOS) VALUES (10, 'Gestão', 1)",
		        "INSERT INTO ALUNOS VALUES (10, 501, 'N', 1)", "INSERT INTO ALUNOS VALUES (10, 502, 'N', 2)",
		        "INSERT INTO T_MOEDAS (CD_MOEDA, DS_SIGLA, MOEDA_REF, TAXA_CAMBIO) VALUES (1, 'EUR', 'S', 1)",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO, CD_CURSO, CD_ALUNO) VALUES (9001, 1, 10, 501)",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO) VALUES (9002, 2)",
		        item(1, "Propina 1", "202425", "P", 100, 0, -40, "N"), "UPDATE ITEMSCC SET PCT_MULTA = 10 WHERE ITEM_CONTA = 1",
		        item(2, "Propina 2", "202425", "P", 100, 0, 10, "N"), item(3, "Certidão", "202425", "E", 20, 23, -5, "N"),
		        item(4, "Multa", "202425", "M", 15, 0, -1, "N"), item(5, "Propina", "202324", "P", 150, 0, -400, "N"),
		        item(6, "Propina 3", "202425", "P", 100, 0, 3, "N"), item(7, "Propina 4", "202425", "P", 100, 0, 8, "N"),
		        item(8, "Declaração", "202425", "E", 50, 0, -30, "S"),
		        "INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO) VALUES (9001, 1, 1, 30, SYSDATE - 20)",
		        "INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO) VALUES (9001, 2, 5, 150, SYSDATE - 390)",
		        "INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO, ID_PPAGTO_PREST) VALUES (9001, 3, 6, 40, SYSDATE - 12, 11)",
		        "INSERT INTO PLANO_PAGTO (ID, ESTADO, VL_TOTAL, NR_PLANO, NR_PRESTACOES, PERC_DESCONTO, DT_REGISTO, DT_ACTIVO, CD_MOEDA, NR_CONTA)"
		                + " VALUES (1, 1, 200, 7, 2, 0, SYSDATE - 60, TO_DATE('2026-01-15', 'YYYY-MM-DD'), 1, 9001)",
		        "INSERT INTO PLANO_PAGTO (ID, ESTADO, VL_TOTAL, NR_PLANO, NR_PRESTACOES, CD_MOEDA, NR_CONTA) VALUES (2, 1, 80, 8, 1, 1, 9002)",
		        "INSERT INTO PLANO_PAGTO_PREST VALUES (11, 1, 100, SYSDATE - 10, 'N', 1, 1)", "INSERT INTO PLANO_PAGTO_PREST VALUES (12, 2, 100, SYSDATE + 5, 'N', 1, 1)",
		        "INSERT INTO PLANO_PAGTO_ITEM VALUES (101, 100, 1, 11, 9001, 6, 1)", "INSERT INTO PLANO_PAGTO_ITEM VALUES (102, 100, 1, 12, 9001, 7, 1)",
		        "INSERT INTO REFERENCIAS VALUES (1, 'A', '123 456 789', '21234', 12)", "INSERT INTO REFERENCIAS VALUES (2, 'A', '987 654 321', '21234', NULL)",
		        "INSERT INTO REFERENCIA_ITEMSCC VALUES (2, 9001, 2)",
		        "INSERT INTO DECLARACOES_IRS (ID, ANO_CIVIL, ESTADO, NR_CONTA) VALUES (1, 2024, 'P', 9001)",
		        "INSERT INTO DECLARACOES_IRS (ID, ANO_CIVIL, ESTADO, NR_CONTA) VALUES (2, 2024, 'P', 9001)",
		        "INSERT INTO DECLARACOES_IRS (ID, ANO_CIVIL, ESTADO, NR_CONTA) VALUES (3, 2023, 'P', 9001)",
		        "INSERT INTO DECLARACOES_IRS (ID, ANO_CIVIL, ESTADO, NR_CONTA) VALUES (4, 2025, 'C', 9001)");
		return host;
	}

	/** An item of account 9001: amount, VAT %, due in days from today, annulled. */
	static String item(int item, String desc, String year, String type, int amount, int iva, int days, String annulled) {
		// The account is fixed at 9001, with currency 1 and quantity 1. CD_PRODUTO is item % 2, so
		// odd items get 1 and even items get 0. The due date is today at midnight plus days, so
		// -40 makes item 1 forty days overdue.
		return "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, DS_ITEM, CD_MOEDA, CD_LECT_ALU, CD_TIPO_ITEM, CD_PRODUTO, VL_MONTANTE, QUANTIDADE, PCT_IVA,"
		        + " DT_VENCIMENTO, ANULADO) VALUES (9001, " + item + ", '" + desc + "', 1, '" + year + "', '" + type + "', " + item % 2 + ", " + amount
		        + ", 1, " + iva + ", TRUNC(SYSDATE) + " + days + ", '" + annulled + "')";
	}

	static String money(double value) {
		// Quotes the value with two decimals and grouping in the JVM's default locale; for
		// example, -69.6 gives "-69.60" under an English locale.
		return "\"" + String.format("%1$,.2f", value) + "\"";
	}

	@Test
	public void situacaoFinanceiraComputesTheAccountTotalsAndListsTheYearsMovements() throws Exception {
		// Each host gets a new database, so the updates one test makes never reach another.
		HostClient host = host().start();
		host.login("aluno1");
		String page = host.page("SituacaoFinanceira");
		// The page text is the failure message, so a failing check prints the whole page.
		assertTrue(page, page.contains("\"temPropinas\":\"true\""));
		// overdue: tuition 100 less 30 received, 40 days; falling due in 15 days: item 2 and the plan's instalment 12 (items 6, 7 are in the plan)
		assertTrue(page, page.contains("\"valorPropinasDivida\":" + money(70) + ",\"atrasoPropinasDivida\":40"));
		// Item 2 gives 100 and instalment 12 another 100. Instalment 11 is 10 days overdue, which
		// puts it outside the window.
		assertTrue(page, page.contains("\"valorPropinasVencer\":" + money(200) + ",\"atrasoPropinasVencer\":5"));
		// fees: 20 plus 23% VAT; the annulled fee does not count
		assertTrue(page, page.contains("\"valorEmolumentosDivida\":" + money(24.6) + ",\"atrasoEmolumentosDivida\":5"));
		// Item 4 owes 15. The forecast 7 is item 1's 10% fine on its 70 debt, and item 1 is the
		// only overdue item with a fine percentage.
		assertTrue(page, page.contains("\"totalMultasDivida\":" + money(15) + ",\"totalMultaPrevisional\":" + money(7)));
		// Received is 30 + 150 + 40 = 220. Charged is overdue items 1, 3, 4 and 5: 100 + 24.6 + 15
		// + 150 = 289.6. So the balance is -69.6, and the debt is 70 + 24.6 + 15 = 109.6.
		assertTrue(page, page.contains("\"saldo\":" + money(-69.6) + ",\"totalEmCaixa\":" + money(220) + ",\"totalEmDivida\":" + money(109.6)));
		assertTrue(page, page.contains("\"negativo\":true,\"cSiglaMoedaRef\":\"EUR\""));
		// the published declarations of the latest year only
		assertTrue(page, page.matches(".*\"listaDeclaracoes\":\\[\\{[^\\]]*\"id\":1,[^\\]]*\"id\":2,[^\\]]*\\].*\"anoCivil\":2024.*"));

		String grid = host.ajax("SituacaoFinanceira", "propinasAnoLetivo", "filterCodeLetivo", "202425");
		// The seven rows are every 202425 item, which is all but item 5, annulled item 8 included.
		assertTrue(grid, grid.startsWith("{\"total\":7,\"rows\":[{\"Descricao\":\"Propina 1\""));
		assertTrue(grid, grid.contains("\"Divida\":\"S\",\"TotalValor\":100.00,\"Total\":100.00,\"DescTotal\":\"100,00 EUR\",\"Pago\":\"N\""));
		// 7.00 is the forecast fine on item 1's 70 debt.
		assertTrue(grid, grid.contains("\"Multa\":7.00,\"AnoLectivo\":\"202425\""));
		assertTrue(grid, grid.contains("\"Descricao\":\"Declaração\",\"ItemConta\":8"));
		assertTrue(grid, grid.contains("\"Anulado\":\"S\",\"Quantidade\":1,\"Facturado\":\"N\",\"DescTipo\":\"Emolumento\",\"Divida\":\"N\""));
		// Reference 2 is linked to item 2 through REFERENCIA_ITEMSCC.
		assertTrue(grid, grid.contains("\"REFMB\":\"987 654 321\",\"ItemConta\":2"));
		assertTrue(grid, grid.contains("\"DescTotalDivida\":\"24,60 EUR\",\"DatePagamentoCalc\":\"-\""));
	}

	@Test
	public void propinasListsTheTuitionLinesOfTheChosenYear() throws Exception {
		HostClient host = host().start();
		host.login("aluno1");
		String page = host.page("Propinas");
		assertTrue(page, page.contains("\"temPropinas\":\"true\""));
		assertTrue(page, page.contains("\"getAnosLetivos\":[{\"id\":\"202425\",\"value\":\"2024/2025\"},{\"id\":\"202324\",\"value\":\"2023/2024\"}]"));
		String grid = host.ajax("Propinas", "propinasAnoLetivo", "filterCodeLetivo", "202425");
		// Only tuition items 1, 2, 6 and 7 are expected; the fee, fine and declaration items are
		// left out.
		assertTrue(grid, grid.startsWith("{\"total\":4,"));
		// item % 2 gives product 0 to items 2 and 6 and product 1 to items 1 and 7, and the
		// expected order follows that grouping.
		assertTrue(grid, grid.matches(".*\"Propina 2\".*\"Propina 3\".*\"Propina 1\".*\"Propina 4\".*"));
		// Item 6 had 40 received through instalment 11, so 100 - 40 = 60 is still owed.
		assertTrue(grid, grid.contains("\"TotalPago\":40,\"DescTotalPago\":\"40,00 EUR\",\"TotalDivida\":60.00,\"DsPropina\":\"Propina 3 2024/2025\""));
		grid = host.ajax("Propinas", "propinasAnoLetivo", "filterCodeLetivo", "202324");
		// Item 5, with 150 charged and 150 received, is the only 202324 line.
		assertTrue(grid, grid.startsWith("{\"total\":1,") && grid.contains("\"Pago\":\"S\""));
	}

	@Test
	public void aStudentWithoutAnAccountHasNoTuitionAndZeroTotals() throws Exception {
		HostClient host = host().start();
		host.login("aluno2");
		String page = host.page("SituacaoFinanceira");
		assertTrue(page, page.contains("\"temPropinas\":\"false\",\"valorPropinasDivida\":" + money(0)));
		assertTrue(page, page.contains("\"saldo\":" + money(0) + ",\"totalEmCaixa\":" + money(0) + ",\"totalEmDivida\":" + money(0) + ",\"negativo\":false"));
		assertTrue(page, page.contains("\"listaDeclaracoes\":[],\"instituicaoPublica\":true,\"anoCivil\":null"));
		// The plans event gives the text null even though plan 2 exists on account 9002.
		assertEquals("null", host.ajax("ConsultaPlanoPagamentos", "planosPagamento"));
	}

	@Test
	public void withoutAPlanInForceTuitionFallingDueCountsTheItemsThemselvesInTheReferenceCurrency() throws Exception {
		HostClient host = host().start();
		// These rows are written after start(); the new item is 100 USD at rate 0.9, due in 2
		// days.
		host.sql("UPDATE PLANO_PAGTO SET ESTADO = 3 WHERE ID = 1", "INSERT INTO T_MOEDAS (CD_MOEDA, DS_SIGLA, TAXA_CAMBIO) VALUES (2, 'USD', 0.9)",
		        item(9, "Propina USD", "202425", "P", 100, 0, 2, "N"), "UPDATE ITEMSCC SET CD_MOEDA = 2 WHERE ITEM_CONTA = 9");
		host.login("aluno1");
		String page = host.page("SituacaoFinanceira");
		// items 2 (100), 6 (100 less 40), 7 (100) and 9 (100 USD = 90 EUR); the nearest falls due in 2 days
		assertTrue(page, page.contains("\"valorPropinasVencer\":" + money(350) + ",\"atrasoPropinasVencer\":2"));
		String grid = host.ajax("Propinas", "propinasAnoLetivo", "filterCodeLetivo", "202425");
		// TotalValor keeps the item's own 100, while Total is 100 × 0.9 = 90 in EUR.
		assertTrue(grid, grid.contains("\"TotalValor\":100.00,\"Total\":90.00,\"DescTotal\":\"90,00 EUR\""));
	}
}
