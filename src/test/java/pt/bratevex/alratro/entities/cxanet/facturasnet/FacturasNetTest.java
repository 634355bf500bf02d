/*
 * Tests the billing-document stages and the financial maps through the host. The shared fixture
 * seeds two students, a staff member and a paying entity with their current accounts, four
 * invoices, a receipt and stored documents, and maps() adds line amounts, payments, payment types
 * and credit notes on top. Tests check listing and filters per role, date windows including the
 * whole end day, the polled zip export, switched-off document types, and access to a document by
 * id. They also check the totals of the debt list and of the maps by product type and by payment
 * type, reading each grid by its leading total and by substrings.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.Dispatcher;
import pt.bratevex.dif.host.HostClient;

public class FacturasNetTest {

	/**
	 * Stage name of the current student and entity document list.
	 */
	private static final String LISTAR = "ListarDocumentosFacturacao";

	/** Students ana (account 100) and rui (200), staff, paying entity 7 (account 300): invoices, a receipt and their documents. */
	private static HostClient host(String... settings) throws Exception {
		HostClient host = new HostClient().schema();
		// Settings such as "disponibilizarRecibo=false" are joined by newlines into
		// CXA/General.properties before start, so they apply from the first request; with no
		// settings no file is written.
		if (settings.length > 0)
			try (FileWriter writer = new FileWriter(mkdirs(new File(host.configDir, "CXA/General.properties")))) {
				writer.write(String.join("\n", settings));
			}
		// Invoices 1 and 2 are on ana's account 100 (forty and two days old), 3 is on rui's
		// account 200 and 4 is on entity 7's account 300, all two days old except invoice 1.
		// Receipt 1 on account 100 is a day old. Institution 9 is associated with institution 2
		// (ESG) only.
		host.sql("INSERT INTO DIF_USERS VALUES ('ana', 'alunos', 'codeCurso=1,codeAluno=11'), ('staff', 'funcionariosAdministrativos', 'codeFuncionario=5'),"
		        + " ('firma', 'entidades', 'codeEntidade=7')",
		        "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO) VALUES (1, 11), (1, 12)",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, CD_CURSO, CD_ALUNO, CD_ENTIDAD, CC_TYPE) VALUES (100, 1, 11, NULL, 'A'), (200, 1, 12, NULL, 'A'), (300, NULL, NULL, 7, 'E')",
		        "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, DS_ITEM, CD_LECT_ALU, CD_TIPO_ITEM) VALUES (100, 1, 'Propina', '202425', 'P'), (100, 2, 'Seguro', '202425', 'S'),"
		                + " (100, 3, 'Juros', '202425', 'J')",
		        "INSERT INTO CXA.T_FACTURAS (ID_IFINANCEIRA, ID_SERIE, NR_FACTURA, NR_CONTA, CD_ENTIDADE, DT_CRIACAO, CD_ESTADO, ID_DOC_DIGITAL) VALUES"
		                + " (1, 1, 1, 100, NULL, TRUNC(SYSDATE) - 40, 'E', 91), (1, 1, 2, 100, NULL, TRUNC(SYSDATE) - 2, 'E', 92),"
		                + " (1, 1, 3, 200, NULL, TRUNC(SYSDATE) - 2, 'E', 93), (1, 1, 4, 300, 7, TRUNC(SYSDATE) - 2, 'E', 94)",
		        "INSERT INTO CXA.T_DETALHES_FACTURA (ID_IFINANCEIRA, ID_SERIE, NR_FACTURA, NR_ITEM, NR_CONTA, ITEM_CONTA) VALUES (1, 1, 1, 1, 100, 1), (1, 1, 2, 1, 100, 2),"
		                + " (1, 1, 3, 1, 200, 1), (1, 1, 4, 1, 300, 1)",
		        "INSERT INTO RECIBOS (ID_IFINANCEIRA, ID_SERIE, NR_RECIBO, NR_CONTA, DT_EMISSAO, CD_ESTADO, ID_DOC_DIGITAL) VALUES (1, 1, 1, 100, TRUNC(SYSDATE) - 1, 'E', 95)",
		        "INSERT INTO CXA.T_DETALHES_RECIBO VALUES (1, 1, 1, 1)",
		        "INSERT INTO DIF_DOCUMENTS VALUES (91, 'F1.pdf', 'application/pdf', X'01'), (92, 'F2.pdf', 'application/pdf', X'02'),"
		                + " (93, 'F3.pdf', 'application/pdf', X'03'), (95, 'R1.pdf', 'application/pdf', X'05')",
		        "INSERT INTO T_INSTITUIC VALUES (1, 'ESTG'), (2, 'ESG')", "INSERT INTO ASSOCIACAO_IF_IS VALUES (9, 2)");
		return host.start();
	}

	/**
	 * Returns the same file so it can be passed straight to the FileWriter.
	 */
	private static File mkdirs(File file) {
		file.getParentFile().mkdirs();
		return file;
	}

	private static int count(String text, String part) {
		// Splits on the quoted literal with limit -1 so trailing empty pieces are kept: "a,b,"
		// split on "," gives 3 pieces, hence 2 occurrences.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void studentListsOwnDocumentsWithTheFormsFilters() throws Exception {
		HostClient host = host();
		host.login("ana");
		// ana sees her two invoices and her receipt, but not rui's F 1/3 or the entity's invoice.
		String all = host.ajax(LISTAR, "documentosFacturacao");
		assertTrue(all, all.startsWith("{\"total\":3,"));
		assertTrue(all.contains("\"DOCUMENTO\":\"F 1/1\"") && all.contains("\"DOCUMENTO\":\"R 1/1\"") && !all.contains("F 1/3"));
		// The count follows the last listing's filters: 3 after the full list, 1 after the item
		// filter below.
		assertEquals("3", host.ajax(LISTAR, "numberDocumentsDownload"));
		assertTrue(host.ajax(LISTAR, "documentosFacturacao", "filtroTipo", "F").startsWith("{\"total\":2,"));
		// Item 2 (Seguro) is on invoice 2 only.
		String item = host.ajax(LISTAR, "documentosFacturacao", "filtroItem", "2");
		assertTrue(item, item.startsWith("{\"total\":1,") && item.contains("F 1/2"));
		assertEquals("1", host.ajax(LISTAR, "numberDocumentsDownload"));
		// Item 3 (Juros), which no document line names, is not offered; year "202425" is shown as
		// "2024/2025".
		String items = host.ajax(LISTAR, "opcoesFiltroItems");
		assertEquals("[{\"id\":\"1\",\"value\":\"2024/2025  Propina (1)\"},{\"id\":\"2\",\"value\":\"2024/2025  Seguro (2)\"}]", items);
	}

	@Test
	public void betweenDatesNeedsBothDatesAndOtherWindowsCountBackFromToday() throws Exception {
		HostClient host = host();
		host.login("ana");
		// Window E with only a start date is refused by a rule error on the end date.
		String page = host.page(LISTAR, "_formsubmitname", "pesquisaDocumentosFacturacao", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", "01/01/2020");
		assertTrue(page, page.contains("\"errors\":{\"filtroDataPedidoAte\":[{\"message\":\"Required\",\"type\":\"RULE\"}]}"));
		// From ten days ago to 2100 catches invoice 2 and the receipt but not invoice 1, which is
		// forty days old.
		String from = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() - 10 * 86400000L));
		String between = host.ajax(LISTAR, "documentosFacturacao", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", from, "filtroDataPedidoAte", "01/01/2100");
		assertTrue(between, between.startsWith("{\"total\":2,") && !between.contains("F 1/1"));
		// Window M gives the same two rows and window A all three.
		assertTrue(host.ajax(LISTAR, "documentosFacturacao", "filtroTipoDataPedido", "M").startsWith("{\"total\":2,"));
		assertTrue(host.ajax(LISTAR, "documentosFacturacao", "filtroTipoDataPedido", "A").startsWith("{\"total\":3,"));
	}

	@Test
	public void staffSeesEveryAccountAndEntitiesOnlyTheirOwn() throws Exception {
		HostClient host = host();
		host.login("staff");
		String stage = "GestaoDocumentosFaturacao";
		// Staff are not in individual mode, so the grid is not tied to one account.
		assertTrue(host.page(stage).contains("\"getModoIndividuo\":false"));
		// staff are kept to the last month by execute(), which the session keeps for the grid
		assertTrue(host.ajax(stage, "documentosFacturacao").startsWith("{\"total\":4,"));
		// Account 200 gives rui's invoice.
		assertTrue(host.ajax(stage, "documentosFacturacao", "filtroContaCorrente", "200").contains("F 1/3"));
		// With the account sent empty and recipient E, only invoice 4, the entity's, is left.
		String toEntities = host.ajax(stage, "documentosFacturacao", "filtroContaCorrente", "", "filtroDestinatario", "E");
		assertTrue(toEntities, toEntities.startsWith("{\"total\":1,") && toEntities.contains("F 1/4"));
		// With -1, institutions are listed sorted by name (ESG before ESTG); with 9, only the one
		// associated with it.
		assertEquals("[{\"id\":\"2\",\"value\":\"ESG\"},{\"id\":\"1\",\"value\":\"ESTG\"}]", host.ajax(stage, "opcoesFiltroInstituicoes", "filtroIFinanceira", "-1"));
		assertEquals("[{\"id\":\"2\",\"value\":\"ESG\"}]", host.ajax(stage, "opcoesFiltroInstituicoes", "filtroIFinanceira", "9"));

		// A fresh session drops the staff sign-in and its session values before 'firma' signs in;
		// entity 7 sees only its invoice 4.
		host.session = new pt.bratevex.dif.host.DIFSession();
		host.login("firma");
		String own = host.ajax(LISTAR, "documentosFacturacao");
		assertTrue(own, own.startsWith("{\"total\":1,") && own.contains("F 1/4"));
	}

	@Test
	public void zipExportOfTheListedDocumentsIsPolledThenDownloadedOnce() throws Exception {
		HostClient host = host();
		host.login("ana");
		// The listing runs first, since the export works on the documents just listed.
		host.ajax(LISTAR, "documentosFacturacao");
		String progress = host.ajax(LISTAR, "batchProcess");
		// Polls up to 100 times, 50 ms apart (about 5 s), until hasEnded; the batch must then not
		// have failed and must have counted 3 documents.
		for (int i = 0; i < 100 && !progress.contains("\"hasEnded\":true"); i++) {
			Thread.sleep(50);
			progress = host.ajax(LISTAR, "batchProcess");
		}
		assertTrue(progress, progress.contains("\"hasEnded\":true") && progress.contains("\"hasFailed\":false") && progress.contains("\"totalCount\":3"));
		Dispatcher.Response zip = host.request("doc", RESTAction.GET, LISTAR, "_event", "downloadAllDocs");
		assertEquals("application/zip", zip.contentType);
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				names.add(entry.getName());
		}
		// The archive holds ana's three stored files.
		assertEquals("[F1.pdf, F2.pdf, R1.pdf]", names.toString());
		// A second download answers 404, so each archive is handed out only once.
		assertEquals(404, host.request("doc", RESTAction.GET, LISTAR, "_event", "downloadAllDocs").status);
	}

	@Test
	public void documentTypesSwitchedOffAreNeitherListedNorOffered() throws Exception {
		HostClient host = host("disponibilizarRecibo=false");
		host.login("ana");
		// With receipts switched off, type option R is not offered and R 1/1 is not listed.
		assertFalse(host.page(LISTAR).contains("\"id\":\"R\""));
		String rows = host.ajax(LISTAR, "documentosFacturacao");
		assertTrue(rows, rows.startsWith("{\"total\":2,") && !rows.contains("R 1/1"));
	}

	@Test
	public void olderStudentStageListsAndAuthorisesOnlyItsDocuments() throws Exception {
		HostClient host = host();
		host.login("ana");
		String rows = host.ajax("ListaDocumentosFacturacao", "documentosFacturacao", "filtroTipo", "F");
		// The older stage lists ana's two invoices, linking each to doc?docID= with its document
		// id.
		assertTrue(rows, rows.startsWith("{\"total\":2,") && rows.contains("doc?docID=92"));
		assertEquals(2, count(host.ajax("ListaDocumentosFacturacao", "opcoesFiltroItems"), "\"id\""));
		// Document 92 is ana's invoice 2, served as PDF with the seeded byte 2; 93 is rui's and
		// answers 404 to her.
		Dispatcher.Response document = host.request("doc", RESTAction.GET, null, "docID", "92");
		assertEquals("application/pdf", document.contentType);
		assertEquals(2, document.body[0]);
		assertEquals(404, host.request("doc", RESTAction.GET, null, "docID", "93").status);
	}

	/**
	 * host() with amounts: invoice lines 1.1.1 (Propinas, 50), 1.1.2 (Seguros, 100), 1.1.3 (Propinas, 150); receipts of 20 by
	 * Multibanco on 1.1.1 and of 40 in cash on 1.1.3; credit notes NC 1/1 of 10 on 1.1.1 and NC 1/2 of 20 on 1.1.3.
	 */
	private static HostClient maps() throws Exception {
		HostClient host = host();
		// VL_TOTAL = 50 × invoice number gives lines of 50, 100, 150 and 200. Account 200 gets
		// item 1 of type P, so invoice 3's line counts as Propinas. The payment on account 100
		// uses type 2 and the one on account 200 uses type 1.
		host.sql("UPDATE CXA.T_DETALHES_FACTURA SET VL_TOTAL = 50 * NR_FACTURA, DS_ITEM = 'Linha ' || NR_FACTURA, DT_ASSOCIACAO = TRUNC(SYSDATE) - 2",
		        "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, DS_ITEM, CD_TIPO_ITEM) VALUES (200, 1, 'Propina', 'P')",
		        "INSERT INTO T_TIPO_ITEMCC VALUES ('P', 'Propinas'), ('S', 'Seguros')", "INSERT INTO T_TIPPAG VALUES (1, 'Numerário'), (2, 'Multibanco')",
		        "INSERT INTO RECEBIMENTOS VALUES (100, 1, 2, 'S', SYSDATE), (200, 1, 1, 'S', SYSDATE)",
		        "INSERT INTO RECEB_ITEMS (NR_CONTA, NR_RECEBIMENTO, ITEM_CONTA, VL_RECEBIDO, DT_CRIACAO, DT_ASSOCIACAO, ID_IFINANCEIRA, ID_SERIE_FACT, NR_FACTURA, CD_IMPRESSO)"
		                + " VALUES (100, 1, 1, 20, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) - 1, 1, 1, 1, 'S'), (200, 1, 1, 40, TRUNC(SYSDATE) - 1, TRUNC(SYSDATE) - 1, 1, 1, 3, 'S')",
		        "INSERT INTO NOTA_CRED (ID_IFINANCEIRA, ID_SERIE, NR_NOTA_CRED, NR_CONTA, DT_CRIACAO, ESTADO, ID_IFINANCEIRA_FACT, ID_SERIE_FACT, NR_FACTURA)"
		                + " VALUES (1, 1, 1, 100, TRUNC(SYSDATE) - 1, 'E', 1, 1, 1), (1, 1, 2, 200, TRUNC(SYSDATE) - 1, 'E', 1, 1, 3)",
		        "INSERT INTO CXA.T_NOTA_CRED_DET VALUES (1, 1, 1, 1, 1, 1, 1, 100, 1, 'Linha 1', 10, NULL, TRUNC(SYSDATE) - 1),"
		                + " (1, 1, 2, 1, 1, 3, 1, 200, 1, 'Linha 3', 20, NULL, TRUNC(SYSDATE) - 1)");
		// The maps are read as staff.
		host.login("staff");
		return host;
	}

	/** The grid answered holds that many rows, among them each of the given parts. */
	private static void assertGrid(String grid, int total, String... parts) {
		// The comma after the number keeps a total of 3 from also matching 30.
		assertTrue(grid, grid.startsWith("{\"total\":" + total + ","));
		for (String part : parts)
			assertTrue(grid, grid.contains(part));
	}

	@Test
	public void debtListSubtractsReceiptsAndJoinsCreditNotesWhereThereAreAny() throws Exception {
		HostClient host = maps();
		// Window 1A: invoice 1 owes 50 − 20 received = 30, invoice 2 owes 100, and invoice 3 owes
		// 150 − 40 = 110. Credit notes NC 1/1 and NC 1/2 are shown beside invoices 1 and 3 but are
		// not subtracted.
		assertGrid(host.ajax("ListaFaturasEmDivida", "faturasEmDivida", "filtroData", "1A"), 3, "\"fatura\":\"F 1/1\",\"dt_criacao\"",
		        "\"total_divida_fatura\":30.00,\"nota_cred\":\"NC 1/1\"", "\"fatura\":\"F 1/2\",\"dt_criacao\"", "\"total_divida_fatura\":100.00,\"divida\"",
		        "\"total_divida_fatura\":110.00,\"nota_cred\":\"NC 1/2\"");
		// Window E with no dates gives an empty grid, not an error.
		assertEquals("{\"total\":0,\"rows\":[]}", host.ajax("ListaFaturasEmDivida", "faturasEmDivida", "filtroData", "E"));
		// the financial institution is a filter of the session's form, for the list too
		assertEquals("[{\"id\":\"2\",\"value\":\"ESG\"}]", host.ajax("ListaFaturasEmDivida", "opcoesFiltroInstituicoes", "filtroIFinanceira", "9"));
	}

	@Test
	public void invoicingMapTotalsEachLineItsTypeAndAll() throws Exception {
		// Three line rows, two type subtotals and a grand total make six rows. Propinas = 50 + 150
		// = 200, and the total of 300 adds Seguros' 100.
		assertGrid(maps().ajax("MapaFinanceiroFaturacaoPorTipoProduto", "dados", "filtroData", "1A"), 6,
		        "\"ds_tipo_produto\":\"Propinas\",\"ds_item\":\"Linha 3\",\"total\":\"150.00\"", "\"ds_tipo_produto\":\"Propinas\",\"total\":\"200.00\"",
		        "\"ds_tipo_produto\":\"Total\",\"total\":\"300.00\"");
	}

	@Test
	public void receiptsMapTotalsTheAmountsReceived() throws Exception {
		assertGrid(maps().ajax("MapaFinanceiroRecebimentosPorTipoProduto", "dados", "filtroData", "1M"), 4, "\"ds_item\":\"Linha 1\",\"total\":\"20.00\"",
		        "\"ds_tipo_produto\":\"Propinas\",\"total\":\"60.00\"", "\"ds_tipo_produto\":\"Total\",\"total\":\"60.00\"");
	}

	@Test
	public void creditMapTotalsTheCreditNotesLines() throws Exception {
		// Credit lines of 10 and 20, both Propinas, give a subtotal and total of 30.
		assertGrid(maps().ajax("MapaFinanceiroCreditoPorTipoProduto", "dados", "filtroData", "3M"), 4, "\"ds_item\":\"Linha 3\",\"total\":\"20.00\"",
		        "\"ds_tipo_produto\":\"Propinas\",\"total\":\"30.00\"", "\"ds_tipo_produto\":\"Total\",\"total\":\"30.00\"");
	}

	@Test
	public void betweenDatesTakesTheWholeEndDay() throws Exception {
		HostClient host = maps();
		// Adding half a day moves the creation times to midday, so only an E window that covers
		// the whole end day still finds them.
		host.sql("UPDATE CXA.T_FACTURAS SET DT_CRIACAO = DT_CRIACAO + 0.5", "UPDATE NOTA_CRED SET DT_CRIACAO = DT_CRIACAO + 0.5");
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd/MM/yyyy");
		String day2 = format.format(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
		String day1 = format.format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		// Two days ago covers invoices 2, 3 and 4, not the forty-day-old invoice 1.
		assertGrid(host.ajax("GestaoDocumentosFaturacao", "documentosFacturacao", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", day2, "filtroDataPedidoAte", day2), 3,
		        "F 1/2", "F 1/3", "F 1/4");
		assertGrid(host.ajax("ListaFaturasEmDivida", "faturasEmDivida", "filtroData", "E", "filtroDataInicio", day2, "filtroDataFim", day2), 2, "F 1/2", "F 1/3");
		assertGrid(host.ajax("MapaFinanceiroFaturacaoPorTipoProduto", "dados", "filtroData", "E", "filtroDataInicio", day2, "filtroDataFim", day2), 5,
		        "\"ds_tipo_produto\":\"Total\",\"total\":\"250.00\"");
		// Both credit notes were created a day ago, so day1 alone totals 10 + 20 = 30.
		assertGrid(host.ajax("MapaFinanceiroCreditoPorTipoProduto", "dados", "filtroData", "E", "filtroDataInicio", day1, "filtroDataFim", day1), 4,
		        "\"ds_tipo_produto\":\"Total\",\"total\":\"30.00\"");
		// As ana, both student stages give only her invoice 2 for that day.
		host.session = new pt.bratevex.dif.host.DIFSession();
		host.login("ana");
		assertGrid(host.ajax(LISTAR, "documentosFacturacao", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", day2, "filtroDataPedidoAte", day2), 1, "F 1/2");
		assertGrid(host.ajax("ListaDocumentosFacturacao", "documentosFacturacao", "filtroTipoDataPedido", "E", "filtroDataPedidoDe", day2, "filtroDataPedidoAte", day2), 1,
		        "F 1/2");
	}

	@Test
	public void minusOneFinancialInstitutionIsNoFilter() throws Exception {
		HostClient host = maps();
		// -1 applies no institution filter: all three debt invoices, and window T lists all four
		// invoices plus the receipt.
		assertGrid(host.ajax("ListaFaturasEmDivida", "faturasEmDivida", "filtroData", "1A", "filtroIFinanceira", "-1"), 3, "F 1/1", "F 1/2", "F 1/3");
		assertGrid(host.ajax("GestaoDocumentosFaturacao", "documentosFacturacao", "filtroTipoDataPedido", "T", "filtroIFinanceira", "-1"), 5, "F 1/4", "R 1/1");
	}

	@Test
	public void receiptsByPaymentTypeMapHasAColumnPerType() throws Exception {
		// There is one column per payment type, named tp plus its code: type 1 received 40 and
		// type 2 received 20. The product row, its subtotal and the total each carry those
		// amounts.
		assertGrid(maps().ajax("MapaFinanceiroRecebimentosPorTipoPagamento", "dados", "filtroData", "1A"), 3,
		        "\"grau\":\"Outro\",\"descricao\":\"Propina\",\"tp1\":\"40.00\",\"tp2\":\"20.00\"", "\"grau\":\"Outro\",\"tp1\":\"40.00\",\"tp2\":\"20.00\"",
		        "\"grau\":\"Total\",\"tp1\":\"40.00\",\"tp2\":\"20.00\"");
	}
}
