/*
 * Tests the IRS declaration stage through an in-process HostClient. Each test seeds a schema with
 * host(), which starts the host and logs in a staff user, then drives the stage with page and ajax
 * calls. Results are checked by querying the database directly with rows(). Generation, publishing
 * and reopening run as processes, which run() starts and then polls until the answer reports
 * hasEnded. declarations() inserts declaration rows directly, so listing, publishing and reopening
 * can be tested without generating first.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.Host;
import pt.bratevex.dif.host.HostClient;

public class GestaoDeclaracaoIRSTest {

	/**
	 * Stage name passed to every page, ajax and request call in these tests.
	 */
	private static final String STAGE = "GestaoDeclaracaoIRS";

	/**
	 * Accounts 1 (student Ana, invoices to herself and to her father) and 2 (student Rui, suspended), 3 (staff); receipts in 2025
	 * (one of account 2 annulled) and 2024.
	 */
	private static HostClient host(boolean mail) throws Exception {
		HostClient host = new HostClient().schema();
		// For 2025, account 1 is paid 100 and 50 on invoice 1 (taxpayer 201) and 30 on invoice 2
		// (taxpayer 109), and account 2 is paid 70 on invoice 3. Account 2's second receipt of 999
		// has CD_IMPRESSO 'A', and the generation test expects it left out of the total. Account
		// 3's only receipt is in 2024, so 2025 has three account and taxpayer pairs.
		host.sql("INSERT INTO DIF_USERS VALUES ('staff', 'funcionariosAdministrativos', NULL)",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME, NR_CONTRIBUINTE, EMAIL) VALUES (1, 'Ana', '201', 'ana@x.pt'), (2, 'Rui', '202', 'rui@x.pt'), (3, 'Eva', '203', NULL)",
		        "INSERT INTO CURSOS (CD_CURSO, NM_CURSO) VALUES (10, 'Direito')",
		        "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, SUSPENSO, ID_INDIVIDUO) VALUES (10, 7, 'N', 1), (10, 8, 'S', 2)",
		        "INSERT INTO FUNCIONARIOS (CD_FUNC, ID_INDIVIDUO) VALUES (4, 3)",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO, CD_CURSO, CD_ALUNO, CD_FUNC) VALUES (1, 1, 10, 7, NULL), (2, 2, 10, 8, NULL), (3, 3, NULL, NULL, 4)",
		        "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, DS_ITEM) VALUES (1, 1, 'Propina 1'), (1, 2, 'Propina 2'), (1, 3, 'Seguro'), (2, 1, 'Propina'), (3, 1, 'Curso')",
		        "INSERT INTO CXA.T_FACTURAS (ID_IFINANCEIRA, ID_SERIE, NR_FACTURA, NR_CONTA, NOME_FACTURA, NR_CONTRIBUINTE_FACTURA) VALUES "
		                + "(1, 1, 1, 1, 'Ana', '201'), (1, 1, 2, 1, 'Pai', '109'), (1, 1, 3, 2, 'Rui', '202'), (1, 1, 4, 3, 'Eva', '203')",
		        "INSERT INTO RECEBIMENTOS (NR_CONTA, NR_RECEBIMENTO, DT_RECEBIMENTO, CD_IMPRESSO) VALUES (1, 1, DATE '2025-02-01', NULL), "
		                + "(1, 2, DATE '2025-10-01', NULL), (2, 1, DATE '2025-03-01', NULL), (2, 2, DATE '2025-04-01', 'A'), (3, 1, DATE '2024-05-01', NULL)",
		        "INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, ID_IFINANCEIRA, ID_SERIE_FACT, NR_FACTURA, VL_RECEBIDO) VALUES "
		                + "(1, 1, 1, 1, 1, 1, 100), (1, 2, 2, 1, 1, 1, 50), (1, 2, 3, 1, 1, 2, 30), (2, 1, 1, 1, 1, 3, 70), (2, 2, 1, 1, 1, 3, 999), (3, 1, 1, 1, 1, 4, 20)");
		// The setting file is written before start() and login, so it is in place for the whole
		// run of the host.
		if (mail) {
			File file = new File(host.configDir, "CXA/DeclaracaoIRS.properties");
			// The CXA subfolder does not exist in a fresh config dir, and Files.write would fail
			// without it.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), "enviarMailComDeclaracao=true\n".getBytes(StandardCharsets.UTF_8));
		}
		host.start().login("staff");
		return host;
	}

	/**
	 * Opens its own JDBC connection to the configured db.url and turns each row into its column
	 * values joined by "|", in select order, so a list prints like "[1|C, 2|P]". A SQL NULL shows
	 * as the text "null", because StringBuilder appends a null String that way.
	 */
	private static List<String> rows(HostClient host, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(Host.setting("db.url"), "sa", ""); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// JDBC columns are numbered from 1; the separator goes before every column but the
				// first.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Starts a process and polls it until it ends; the last answer. */
	private static String run(HostClient host, String event, String... filters) throws Exception {
		// Only the first call carries the filters that start the process; later polls send just
		// the event.
		String answer = host.ajax(STAGE, event, filters);
		// Polls at most 100 times, 50 ms apart, for about five seconds. If the process has not
		// ended by then, the unfinished answer is returned and the caller's count assertions fail.
		for (int i = 0; i < 100 && !answer.contains("\"hasEnded\":true"); i++) {
			Thread.sleep(50);
			answer = host.ajax(STAGE, event);
		}
		return answer;
	}

	private static void declarations(HostClient host, String... values) throws Exception {
		// Each value is a full SQL value list for the seven columns in the order shown, pasted
		// unescaped into the statement.
		for (String value : values)
			host.sql("INSERT INTO DECLARACOES_IRS (ID, ANO_CIVIL, ESTADO, NR_CONTA, NR_CONTRIBUINTE_DOCUMENTO, EMAIL, ID_DOCUMENTO) VALUES (" + value + ")");
	}

	@Test
	public void listingWarnsWhenTheYearHasNoneAndFiltersTheDeclarations() throws Exception {
		HostClient host = host(false);
		// No declarations exist yet, so the page for 2025 carries a warning and an action that
		// opens the generation dialog.
		String page = host.page(STAGE, "filterAnoCivil", "2025");
		assertTrue(page, page.contains("\"type\":\"warning\"") && page.contains("Declarações de IRS de 2025") && page.contains("openDialogGeracao()"));
		declarations(host, "1, 2025, 'C', 1, '201', 'ana@x.pt', NULL", "2, 2025, 'P', 1, '109', 'ana@x.pt', NULL", "3, 2025, 'C', 2, '202', 'rui@x.pt', NULL",
		        "4, 2024, 'C', 3, '203', NULL, NULL");
		String all = host.ajax(STAGE, "declaracaoesirs");
		// The total is 3, not 4, because the year 2025 set by the page call still applies, leaving
		// out declaration 4 of 2024. Rows in state 'C' offer a modificar(id,'P','Publicar')
		// action.
		assertTrue(all, all.startsWith("{\"total\":3,") && all.contains("\"estadoCalcField\":\"Publicada\"") && all.contains("modificar(1,'P','Publicar')"));
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterTipoConta", "A", "filterCdAluno", "8").startsWith("{\"total\":1,"));
		// Filters persist between calls: account type 'A' still applies from the call above, and
		// "An" matches account 1's two declarations.
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterCdAluno", "An").startsWith("{\"total\":2,"));
		// With the student filter cleared, state 'C' under type 'A' keeps declarations 1 and 3.
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterCdAluno", "", "filterEstado", "C").startsWith("{\"total\":2,"));
		// Under estado 'T', declaration 2, which is in state 'P', is still counted for taxpayer
		// 109.
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterNrContribuinte", "109", "filterEstado", "T").startsWith("{\"total\":1,"));
		// Type 'F' finds nothing, because the only staff declaration is of 2024 and the year is
		// still 2025.
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterNrContribuinte", "", "filterTipoConta", "F").startsWith("{\"total\":0,"));
		// Moving to 2024 with type 'F' still set finds the staff declaration.
		assertTrue(host.ajax(STAGE, "declaracaoesirs", "filterAnoCivil", "2024").startsWith("{\"total\":1,"));
	}

	@Test
	public void generationMakesOneDeclarationPerAccountAndTaxpayerWithItsDocument() throws Exception {
		HostClient host = host(false);
		// Three pairs are expected: account 1 with taxpayers 201 and 109, and account 2 with 202.
		String end = run(host, "geracaodeclaracoes", "geracaoAnoCivil", "2025");
		assertTrue(end, end.contains("\"hasFailed\":false") && end.contains("\"currentCount\":3,\"totalCount\":3"));
		// NR_CONTRIBUINTE_CONTA comes from the account's individual and NR_CONTRIBUINTE_DOCUMENTO
		// from the invoice. Both declarations of account 1 carry the account's email.
		assertEquals("[2025|1|201|201|Ana|ana@x.pt|C, 2025|1|201|109|Pai|ana@x.pt|C, 2025|2|202|202|Rui|rui@x.pt|C]",
		        rows(host, "select ANO_CIVIL, NR_CONTA, NR_CONTRIBUINTE_CONTA, NR_CONTRIBUINTE_DOCUMENTO, NM_SUJEITO_PASSIVO, EMAIL, ESTADO"
		                + " from DECLARACOES_IRS order by NR_CONTA, NM_SUJEITO_PASSIVO").toString());
		// the document has the amounts received in the year on that taxpayer's invoices, annulled receipts left out
		List<String> documents = rows(host, "select FILE_NAME, UTF8TOSTRING(CONTENT) from DIF_DOCUMENTS d join DECLARACOES_IRS i on i.ID_DOCUMENTO = d.ID order by d.FILE_NAME");
		// File names follow DeclaracaoIRS_<year>_<account>_<taxpayer>.txt and are sorted. Index 0
		// is account 1 for taxpayer 109 (30), index 1 is taxpayer 201 (100 + 50 = 150), and index
		// 2 is account 2 (70, with the 999 left out).
		assertEquals(3, documents.size());
		assertTrue(documents.get(0), documents.get(0).startsWith("DeclaracaoIRS_2025_1_109.txt|") && documents.get(0).contains("Seguro: 30.00\nTotal: 30.00"));
		assertTrue(documents.get(1), documents.get(1).contains("Propina 1: 100.00\n  Propina 2: 50.00\nTotal: 150.00"));
		assertTrue(documents.get(2), documents.get(2).contains("Total: 70.00"));

		// a year with nothing to generate ends without declarations and without failing
		end = run(host, "geracaodeclaracoes", "geracaoAnoCivil", "2023");
		// No receipts are dated 2023, so the process counts zero and the three rows from 2025
		// stay.
		assertTrue(end, end.contains("\"hasFailed\":false") && end.contains("\"currentCount\":0,\"totalCount\":0"));
		assertEquals("[3]", rows(host, "select count(*) from DECLARACOES_IRS").toString());
	}

	@Test
	public void publishingAndReopeningMoveTheStatesAndRecordAMailPerPublishedDeclaration() throws Exception {
		HostClient host = host(true);
		// Three declarations in state 'C', each linked to a document id of 11, 12 or 13.
		declarations(host, "1, 2025, 'C', 1, '201', 'ana@x.pt', 11", "2, 2025, 'C', 1, '109', 'ana@x.pt', 12", "3, 2025, 'C', 2, '202', 'rui@x.pt', 13");
		// The page call sets the year filter in the session before the grid update and the
		// processes run.
		host.page(STAGE, "filterAnoCivil", "2025");
		// A PUT on the grid event changes one row's state; here declaration 2 moves to 'P'.
		String put = host.request("ajax", RESTAction.PUT, STAGE, "_event", "declaracaoesirs", "id", "2", "estado", "P").text();
		assertTrue(put, put.contains("\"success\":true") && put.contains("\"estado\":\"P\""));
		assertEquals("[1|C, 2|P, 3|C]", rows(host, "select ID, ESTADO from DECLARACOES_IRS order by ID").toString());

		// Declaration 2 is already 'P', so the publishing process counts only the other two.
		String end = run(host, "publicardeclaracoes");
		assertTrue(end, end.contains("\"currentCount\":2,\"totalCount\":2") && end.contains("\"hasFailed\":false"));
		assertEquals("[1|P, 2|P, 3|P]", rows(host, "select ID, ESTADO from DECLARACOES_IRS order by ID").toString());
		// Three mail rows exist after publishing. The first is addressed for account 1, with a
		// subject naming the year and a document link that carries a docHash.
		List<String> mails = rows(host, "select NR_CONTA, ADDRESS_TO, SUBJECT, MAIL_TYPE, BODY from DIF_MAIL_POOL order by ID");
		assertEquals(3, mails.size());
		assertTrue(mails.get(0), mails.get(0).startsWith("1|ana@x.pt|Declaração para efeitos de IRS de 2025|HTML|")
		        && mails.get(0).contains("doc?stage=AlratroDatasets&_event=document&docHash=MTI%3D"));

		// reopening a row by the grid records no mail; the reopening process does (as its code says)
		assertTrue(host.request("ajax", RESTAction.PUT, STAGE, "_event", "declaracaoesirs", "id", "3", "estado", "C").text().contains("\"estado\":\"C\""));
		assertEquals(3, rows(host, "select ID from DIF_MAIL_POOL").size());
		// The reopening process, filtered to taxpayer 109, counts just declaration 2, moves it
		// back to 'C' and records a fourth mail.
		end = run(host, "reabrirdeclaracoes", "filterNrContribuinte", "109");
		assertTrue(end, end.contains("\"currentCount\":1,\"totalCount\":1"));
		assertEquals("[1|P, 2|C, 3|C]", rows(host, "select ID, ESTADO from DECLARACOES_IRS order by ID").toString());
		assertEquals(4, rows(host, "select ID from DIF_MAIL_POOL").size());
	}

	@Test
	public void yearsAreThoseWithReceipts() throws Exception {
		String page = host(false).page(STAGE);
		// The years offered are the receipt years, newest first.
		assertTrue(page, page.contains("\"getAnos\":[{\"id\":\"2025\",\"value\":\"2025\"},{\"id\":\"2024\",\"value\":\"2024\"}]"));
	}

	@Test
	public void generationFiltersAndRegenerationKeepOneDeclarationPerTaxpayer() throws Exception {
		HostClient host = host(false);
		// students only, suspended ones left out: only account 1's two taxpayers
		String end = run(host, "geracaodeclaracoes", "geracaoAnoCivil", "2025", "geracaoTipoConta", "A", "geracaoNaoConsiderarAlunosSuspensos", "true");
		assertTrue(end, end.contains("\"totalCount\":2"));
		assertEquals("[1|109, 1|201]", rows(host, "select NR_CONTA, NR_CONTRIBUINTE_DOCUMENTO from DECLARACOES_IRS order by 1, 2").toString());
		// Declaration 201 is moved to 'P' to show that regenerating keeps a declaration's state.
		host.sql("UPDATE DECLARACOES_IRS SET ESTADO = 'P' WHERE NR_CONTRIBUINTE_DOCUMENTO = '201'");
		// again for the one student by name: the same rows get new documents, no second declaration
		end = run(host, "geracaodeclaracoes", "geracaoCdAluno", "Ana");
		assertTrue(end, end.contains("\"currentCount\":2,\"totalCount\":2"));
		// The first run made two documents, so the check ID_DOCUMENTO > 2 shows each row now
		// points at a new one. The states 'C' and 'P' are kept.
		assertEquals("[1|109|C|TRUE, 1|201|P|TRUE]", rows(host, "select NR_CONTA, NR_CONTRIBUINTE_DOCUMENTO, ESTADO, ID_DOCUMENTO > 2 from DECLARACOES_IRS order by 1, 2").toString());
		// staff accounts of 2024
		end = run(host, "geracaodeclaracoes", "geracaoAnoCivil", "2024", "geracaoTipoConta", "F");
		assertTrue(end, end.contains("\"totalCount\":1"));
		assertEquals("[3|203|203]", rows(host, "select NR_CONTA, NR_CONTRIBUINTE_CONTA, NR_CONTRIBUINTE_DOCUMENTO from DECLARACOES_IRS where ANO_CIVIL = 2024").toString());
		// students with the exclude-suspended option set to false: the suspended one too
		end = run(host, "geracaodeclaracoes", "geracaoAnoCivil", "2025", "geracaoTipoConta", "A", "geracaoCdAluno", "", "geracaoNaoConsiderarAlunosSuspensos", "false");
		assertTrue(end, end.contains("\"totalCount\":3"));
	}
}
