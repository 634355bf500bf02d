/*
 * Tests the online payment wizard from end to end. start() writes payment settings, seeds a
 * student account with items and starts the host. Each test then logs in, picks cart items through
 * ajax on the items step, and steps through type selection and confirmation with next(), which
 * follows any redirect via follow(). Results are checked in the returned JSON and with direct SQL
 * through value(). All helpers share the host field, so start() must run first. Tests that write
 * more settings call host.start() again so that the settings apply.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.Dispatcher;
import pt.bratevex.dif.host.Host;
import pt.bratevex.dif.host.HostClient;

public class PagamentosOnlineTest {

	/**
	 * Stage names of wizard steps 1, 2 and 3, as submitted by pay().
	 */
	private static final String ITEMS = "StepSeleccionarItemsConta", TIPO = "StepSeleccionarTipoPagamento", CONFIRMAR = "StepConfirmarPagamento";

	/**
	 * Assigned by start() and used by every helper below.
	 */
	private HostClient host;

	/**
	 * FileWriter truncates, so a second call for the same file replaces its settings rather than
	 * adding to them. Lines are joined by newlines, with one trailing newline.
	 */
	private void config(String file, String... lines) throws Exception {
		File path = new File(host.configDir, file);
		path.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(String.join("\n", lines) + "\n");
		}
	}

	/**
	 * Student 10 (account 10) with three unpaid items of institution 5 (tuition due 31/10 and 30/11, a 3.50 fee due 15/10) and a paid
	 * one; MB references (entity 21000) and MB WAY (minimum 5) active; payment in due-date order of tuition.
	 */
	private HostClient start(String... more) throws Exception {
		host = new HostClient().schema();
		config("CXA/ALRATRO/CXAnet/Pagamentos.properties", "tipoPagamentoReferenciasMultiBancoActiva=true", "tipoPagamentoMBWAYActiva=true",
		        "valorMinimoPagamentoMBWAY=5");
		// Items 1 and 2 are tuition of 100 each, due 31/10 and 30/11. Item 3 is a 3.50 fee due
		// 15/10. Item 4 has amount 0, and the grid test expects it not to be listed.
		List<String> sql = new ArrayList<String>(List.of("INSERT INTO DIF_USERS VALUES ('aluno', 'alunos', 'codeCurso=1,codeAluno=10')",
		        "INSERT INTO T_MOEDAS (CD_MOEDA, DS_SIGLA, MOEDA_REF) VALUES (1, 'EUR', 'S')", "INSERT INTO CONFIG_CXA VALUES (1, 'S', 'P', 1)",
		        "INSERT INTO T_NACIONA (CD_NACIONA) VALUES (1)", "INSERT INTO T_POSTAIS (CD_POSTAL, CD_SUBCOD) VALUES (1000, 1)",
		        "INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, ACTIVA) VALUES (5, 'S')",
		        "INSERT INTO ENTIDADE_SIBS (ENTIDADE, METODO_CALC, ACTIVA, ID_IFINANCEIRA) VALUES (21000, 'L', 'S', 5)",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NR_CONTRIBUINTE, DS_MORADA, CD_PAIS_MORADA, CD_PAIS_FISCAL, CD_POSTAL, CD_SUBCOD) VALUES (10, '123456789', 'Rua', 1, 1, 1000, 1)",
		        "INSERT INTO CURSOS (CD_CURSO) VALUES (1)", "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) VALUES (1, 10, 10)",
		        "INSERT INTO HISTALUN VALUES ('202526', 1, 10, 'S')",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO, CD_CURSO, CD_ALUNO) VALUES (10, 10, 1, 10)",
		        "INSERT INTO T_TIPO_ITEMCC VALUES ('P', 'Propinas'), ('E', 'Emolumentos')",
		        "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, CD_TIPO_ITEM, DS_ITEM, ID_IFINANCEIRA, VL_MONTANTE, DT_VENCIMENTO) VALUES"
		                + " (10, 1, 'P', 'Propina 1', 5, 100, DATE '2025-10-31'), (10, 2, 'P', 'Propina 2', 5, 100, DATE '2025-11-30'),"
		                + " (10, 3, 'E', 'Certidao', 5, 3.5, DATE '2025-10-15'), (10, 4, 'E', 'Paga', 5, 0, DATE '2025-09-15')"));
		// Extra statements run after the base rows, so they can refer to the seeded account,
		// course and entity.
		sql.addAll(List.of(more));
		host.sql(sql.toArray(new String[0]));
		// The host starts with only the payment settings written above; later config() calls need
		// another host.start().
		host.start();
		return host;
	}

	private String value(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(Host.setting("db.url"), "sa", ""); Statement statement = connection.createStatement();
		        ResultSet rs = statement.executeQuery(sql)) {
			// Returns the first column of the first row, or null when there is no row; any other
			// rows are ignored.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Signs in and chooses the items in the items step. */
	private void choose(String user, String... items) {
		host.login(user);
		// The items step is opened before the addItem calls, each of which answers an empty JSON
		// string on success.
		host.page(ITEMS);
		for (String item : items)
			assertEquals("\"\"", host.ajax(ITEMS, "addItem", "id", item, "idFinanceira", "5"));
	}

	/** The page a redirect leads to (null without one). */
	private String follow(String page) {
		// Captures the target stage and the comma-separated key=value parameters of a redirect
		// object. A "redirect":null answer has no brace, so it fails to match and the method
		// returns null.
		Matcher redirect = Pattern.compile("\"redirect\":\\{\"stage\":\"([^\"]*)\",\"parameters\":\"([^\"]*)\"").matcher(page);
		if (!redirect.find())
			return null;
		List<String> pairs = new ArrayList<String>();
		// Each pair splits at its first '=', so "action=CANCEL" becomes "action", "CANCEL". Pieces
		// without '=' are dropped.
		for (String pair : redirect.group(2).split(","))
			if (pair.contains("=")) {
				pairs.add(pair.substring(0, pair.indexOf('=')));
				pairs.add(pair.substring(pair.indexOf('=') + 1));
			}
		return host.page(redirect.group(1), pairs.toArray(new String[0]));
	}

	/** The wizard's "next" on a step's form; the page it leads to (the step itself when it stays). */
	private String next(String stage, int step, String... fields) {
		// Builds the wizard form submit: form wizPagamentos, the lowercased stage, the step number
		// and the Seguinte navigation action, followed by the caller's fields.
		List<String> pairs = new ArrayList<String>(List.of("_formsubmitname", "wizPagamentos", "_formsubmitstage", stage.toLowerCase(), "_wiz_step",
		        String.valueOf(step), "_wiz_nav_action", "Seguinte"));
		pairs.addAll(List.of(fields));
		String page = host.page(stage, pairs.toArray(new String[0]));
		String followed = follow(page);
		return followed == null ? page : followed;
	}

	private String pay(String tipo, String... fields) {
		// Steps 1 to 2 and 2 to 3 must land on the type and confirmation stages. Only the
		// confirmation's result is returned.
		assertTrue(next(ITEMS, 1).startsWith("{\"stage\":\"" + TIPO + "\""));
		List<String> pairs = new ArrayList<String>(List.of("tipoPagamento", tipo));
		pairs.addAll(List.of(fields));
		assertTrue(next(TIPO, 2, pairs.toArray(new String[0])).startsWith("{\"stage\":\"" + CONFIRMAR + "\""));
		return next(CONFIRMAR, 3);
	}

	@Test
	public void itemsOfTheAccountAreChosenAndRemoved() throws Exception {
		start();
		choose("aluno", "1", "3");
		String grid = host.ajax(ITEMS, "pagamentos");
		// The three unpaid items are listed, ordered by due date: the fee of 15/10, then the
		// tuition of 31/10 and 30/11.
		assertTrue(grid, grid.startsWith("{\"total\":3,"));
		assertTrue(grid.indexOf("Certidao") < grid.indexOf("Propina 1") && grid.indexOf("Propina 1") < grid.indexOf("Propina 2"));
		assertFalse(grid.contains("itemConta4"));
		assertTrue(grid.contains("id=\\\"itemConta1\\\" name=\\\"itemConta1\\\" onclick=\\\"toogleItem(this, '1', '5','itemConta1')\\\" checked=\\\"true\\\""));
		// valorAdicional answers the count and sum of the chosen items: 100 + 3.50 = 103.50 for
		// two items.
		assertEquals("[\"2\",\"103.50\"]", host.ajax(TIPO, "valorAdicional"));
		assertEquals("\"\"", host.ajax(ITEMS, "removeItem", "id", "3"));
		// With item 3 removed, only 100.00 remains; after removeAllItem, zero is left.
		assertEquals("[\"1\",\"100.00\"]", host.ajax(TIPO, "valorAdicional"));
		assertEquals("true", host.ajax(ITEMS, "removeAllItem"));
		assertEquals("[\"0\",\"0.00\"]", host.ajax(TIPO, "valorAdicional"));
	}

	@Test
	public void summaryCountsTheChosenItemsAndTheirTotal() throws Exception {
		start();
		choose("aluno", "3", "1");
		// The summary stage reports the same two items and 103.50 total as valorAdicional.
		assertTrue(host.page("ResumoTotais").startsWith("{\"stage\":\"ResumoTotais\",\"results\":{\"total\":2,\"valor\":\"103.50\"}"));
	}

	@Test
	public void mbReferencesAreMadeForTheChosenItemsAndTheirDocumentOnlyForTheCart() throws Exception {
		start();
		choose("aluno", "3", "1");
		String result = pay("REFERENCIAS_MB");
		assertTrue(result, result.startsWith("{\"stage\":\"StepResultadoPagamento\""));
		String referencia = value("SELECT REFERENCIA_FMT FROM REFERENCIAS");
		// A single nine-digit reference covers both items, for 100 + 3.50.
		assertTrue(referencia.matches("\\d{9}"));
		assertTrue(result, result.contains("\"ref0MB\":\"" + referencia + "\"") && result.contains("\"ref0Entidade\":\"21000\"") && result.contains("\"ref0ValorFormated\":\"103.50 EUR\"")
		        && result.contains("\"totalReferencias\":1"));
		// Both chosen items are linked to the reference, listed by item number in descending
		// order.
		assertEquals("3,1", value("SELECT LISTAGG(ITEM_CONTA, ',') WITHIN GROUP (ORDER BY ITEM_CONTA DESC) FROM REFERENCIA_ITEMSCC"));
		String document = host.request("doc", RESTAction.GET, ITEMS, "_event", "docDocumentoPagamentoReferencias", "idFinanceiraRefMB", "5",
		        "numberReferenciaRefMB", referencia).text();
		assertTrue(document, document.contains("Entidade: 21000") && document.contains("Montante: 103.50 EUR") && document.contains(" - Certidao"));
		// A reference number that was not made for this cart is refused with a message instead of
		// a document.
		String outside = host.request("doc", RESTAction.GET, ITEMS, "_event", "docDocumentoPagamentoReferencias", "idFinanceiraRefMB", "5",
		        "numberReferenciaRefMB", "123456789").text();
		assertTrue(outside, outside.contains("Referencia não pertence ao carrinho de compras"));
	}

	@Test
	public void mbWayRecordsAWaitingRequestThroughTheGateway() throws Exception {
		start();
		choose("aluno", "1", "2");
		String result = pay("MBWAY", "nrTelefoneMBWay", "912345678", "prefixoPais", "351");
		assertTrue(result, result.startsWith("{\"stage\":\"StepResultadoPagamento\"") && result.contains("\"success\":true"));
		// The amount is 100 + 100 for items 1 and 2, the status is 'W', and the business context
		// lists the item numbers.
		assertEquals("ECOMMERCE_MBWAY W 200.00 1,2", value("SELECT ECOMMERCE_PROCESSOR || ' ' || STATUS || ' ' || AMOUNT || ' ' || BUSINESS_CONTEXT FROM ECOMMERCE_PAYMENTS"));
		assertTrue(value("SELECT PAYMENT_CONTEXT FROM ECOMMERCE_PAYMENTS").contains("NrAdesaoMBWAY=912345678"));
	}

	@Test
	public void returnFromTheGatewayIsNotPaidAndACancelMarksThePaymentCancelled() throws Exception {
		start();
		choose("aluno", "1");
		// One 100 item is above the MBWAY minimum of 5, so the wizard reaches the payment.
		pay("MBWAY");
		// Returning with pagamentoEfectuado=true gives no redirect and leaves the payment in 'W'.
		String back = host.page("ProcessarPagamentoOnline", "pagamentoEfectuado", "true");
		assertTrue(back, back.contains("\"redirect\":null"));
		assertEquals("W", value("SELECT STATUS FROM ECOMMERCE_PAYMENTS"));
		// A cancel answers a redirect to the result stage with action=CANCEL. Following that
		// redirect marks the payment 'C' and names the user in the exception.
		String cancel = host.page("ProcessarPagamentoOnline", "cancel", "true");
		assertTrue(cancel, cancel.contains("\"stage\":\"StepResultadoPagamento\"") && cancel.contains("action=CANCEL"));
		String result = follow(cancel);
		assertTrue(result, result.startsWith("{\"stage\":\"StepResultadoPagamento\"") && result.contains("\"getWasCancel\":true")
		        && result.contains("\"success\":false") && result.contains("\"exception\":\"Cancelled by aluno\""));
		assertEquals("C", value("SELECT STATUS FROM ECOMMERCE_PAYMENTS"));
	}

	@Test
	public void itemDetailIsTheCartItemAndAMissingItemIsAnError() throws Exception {
		start();
		host.login("aluno");
		String detail = host.page("DetalheItemConta", "itemConta", "2");
		// Item 2 is unpaid, so the whole 100 is still owed.
		assertTrue(detail, detail.contains("\"descItem\":\"Propina 2\"") && detail.contains("\"vlTotalFalta\":100"));
		// Without itemConta the page reports a Required error and no item.
		String missing = host.page("DetalheItemConta");
		assertTrue(missing, missing.contains("\"errors\":{\"itemConta\":[{\"message\":\"Required\"") && missing.contains("\"getItem\":null"));
	}

	private static String[] fiscal(String nif) {
		// Fiscal step fields for the given NIF, using country 1 and postal code 1000-1 from the
		// seed.
		return new String[] { "paisFiscal", "1", "paisMoradaPrincipal", "1", "moradaPrincipal", "Rua Nova", "codPostMoradaPrincipal", "1000",
		        "subPostMoradaPrincipal", "1", "nif", nif };
	}

	@Test
	public void fiscalDataAndPayingEntityStepsComeFirstWhenTheCartAsks() throws Exception {
		// Student 20 has an individual with no NIF or address. Student 30's account has no
		// individual at all.
		start("INSERT INTO DIF_USERS VALUES ('novo', 'alunos', 'codeCurso=1,codeAluno=20')", "INSERT INTO INDIVIDUO (ID_INDIVIDUO) VALUES (20)",
		        "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) VALUES (1, 20, 20)", "INSERT INTO HISTALUN VALUES ('202526', 1, 20, 'N')",
		        "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, ID_INDIVIDUO, CD_CURSO, CD_ALUNO) VALUES (20, 20, 1, 20)",
		        "INSERT INTO DIF_USERS VALUES ('semindividuo', 'alunos', 'codeCurso=1,codeAluno=30')", "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO) VALUES (1, 30)",
		        "INSERT INTO HISTALUN VALUES ('202526', 1, 30, 'S')", "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA, CD_CURSO, CD_ALUNO) VALUES (30, 1, 30)");
		// Written after start() has already run; the restart below makes these settings and the
		// seeded rows take effect.
		config("CXA/General.properties", "migrateParamsMultiInstituicPagOnline=true");
		config("CXA/PedidosEntidadesPagadoras.properties", "permiteAssociacaoEntidadesPagadoras=true");
		host.start();
		host.login("novo");
		String items = host.page(ITEMS);
		// With these settings, the items step redirects to the fiscal data step.
		assertTrue(items, items.contains("\"redirect\":{\"stage\":\"stepvalidardadosfinanceiros\""));
		String wrong = next("StepValidarDadosFinanceiros", 1, fiscal("123456780"));
		assertTrue(wrong, wrong.contains("\"nif\":[{\"message\":\"Número de contribuinte inválido\""));
		String associar = next("StepValidarDadosFinanceiros", 1, fiscal("123456789"));
		assertTrue(associar, associar.startsWith("{\"stage\":\"StepAssociarEntidade\""));
		// Accepted fiscal data is written to the student's individual row.
		assertEquals("123456789 Rua Nova 1000", value("SELECT NR_CONTRIBUINTE || ' ' || DS_MORADA || ' ' || CD_POSTAL FROM INDIVIDUO WHERE ID_INDIVIDUO = 20"));
		// Answering S with no pending association request stays with a message, while N moves on
		// to the items step.
		assertTrue(next("StepAssociarEntidade", 2, "associarEntidade", "S").contains("Não tem nenhum pedido de associação"));
		assertTrue(next("StepAssociarEntidade", 2, "associarEntidade", "N").startsWith("{\"stage\":\"" + ITEMS + "\""));
		assertEquals("S", value("SELECT RESP_ASSOC_ENTD FROM HISTALUN WHERE CD_ALUNO = 20"));
		// a cart without an individual: the step stays, with nothing to write
		host.login("semindividuo");
		assertTrue(host.page(ITEMS).contains("\"redirect\":{\"stage\":\"stepvalidardadosfinanceiros\""));
		String semIndividuo = next("StepValidarDadosFinanceiros", 1, fiscal("123456789"));
		// With no individual to update, the fiscal step answers itself again rather than moving
		// on.
		assertTrue(semIndividuo, semIndividuo.startsWith("{\"stage\":\"StepValidarDadosFinanceiros\""));
	}

	@Test
	public void institutionSurchargeIsLabelledByItsOwnSettingsAndTheConfirmationRefusesForeignFrames() throws Exception {
		start();
		// With multiple institutions on, institution 5 gets its own settings file: a surcharge of
		// 2 applied as a percentage.
		config("CXA/General.properties", "multiInstituicaoFinanceiraAtivo=true");
		config("CXA/ALRATRO/CXAnet/Pagamentos/5.properties", "tipoPagamentoMBWAYActiva=true", "valorTaxaAdicionalMBWAY=2", "taxaAdicionalPercentualMBWAY=true");
		host.start();
		choose("aluno", "1");
		String tipos = next(ITEMS, 1);
		// The type's label shows the surcharge as 2.0%, read from institution 5's file.
		assertTrue(tipos, tipos.contains("\"value\":\"MB WAY\",\"description\":\"Pagamento com a aplicação MB WAY no telemóvel (taxa adicional de 2.0%)\""));
		// Submits the type step directly, without following its redirect, before requesting the
		// confirmation page.
		host.page(TIPO, "_formsubmitname", "wizPagamentos", "_formsubmitstage", TIPO.toLowerCase(), "_wiz_step", "2", "_wiz_nav_action", "Seguinte",
		        "tipoPagamento", "MBWAY", "nrTelefoneMBWay", "912345678", "prefixoPais", "351");
		Dispatcher.Response confirmar = host.request("page", RESTAction.GET, CONFIRMAR);
		// The confirmation page must be sent with X-Frame-Options SAMEORIGIN.
		assertEquals("SAMEORIGIN", confirmar.headers.get("X-Frame-Options"));
		assertTrue(confirmar.text(), confirmar.text().contains("alt=\\\"netCAIXA\\\" border=\\\"0\\\"></a>\","));
	}

	@Test
	public void wizardStaysOnTheItemsWithoutItemsOrOutOfDueDateOrder() throws Exception {
		start();
		host.login("aluno");
		host.page(ITEMS);
		// With an empty cart, the items step stays with an error title.
		assertTrue(next(ITEMS, 1).contains("\"title\":\"Nenhum item escolhido\""));
		assertEquals("\"\"", host.ajax(ITEMS, "addItem", "id", "2", "idFinanceira", "5"));
		// Item 2 alone is refused, because tuition item 1 falls due earlier and is unpaid. Adding
		// item 1 lets the wizard move on, even though fee item 3 is not chosen.
		String refused = next(ITEMS, 1);
		assertTrue(refused, refused.startsWith("{\"stage\":\"" + ITEMS + "\"") && refused.contains("\"redirect\":null"));
		assertEquals("\"\"", host.ajax(ITEMS, "addItem", "id", "1", "idFinanceira", "5"));
		assertTrue(next(ITEMS, 1).startsWith("{\"stage\":\"" + TIPO + "\""));
	}

	@Test
	public void amountUnderTheTypesMinimumIsRefused() throws Exception {
		start();
		choose("aluno", "3");
		next(ITEMS, 1);
		// Item 3 alone is 3.50, under the minimum of 5 set by valorMinimoPagamentoMBWAY, so the
		// type step stays with that message.
		String refused = next(TIPO, 2, "tipoPagamento", "MBWAY", "nrTelefoneMBWay", "912345678", "prefixoPais", "351");
		assertTrue(refused, refused.startsWith("{\"stage\":\"" + TIPO + "\"")
		        && refused.contains("\"tipoPagamento\":[{\"message\":\"O valor mínimo para este tipo de pagamento é 5.0 EUR\""));
	}

	@Test
	public void itemsWithAReferenceInForceKeepItUnlessTheSettingsAllowANewOne() throws Exception {
		// Item 3 already has reference 7 in state 'A'.
		start("INSERT INTO REFERENCIAS (NR_REFERENCIA, CD_ESTADO, REFERENCIA_FMT, ENTIDADE) VALUES (7, 'A', '000000718', '21000')",
		        "INSERT INTO REFERENCIA_ITEMSCC VALUES (7, 10, 3)");
		choose("aluno", "3");
		String kept = pay("REFERENCIAS_MB");
		// Without the setting, the confirmation stays as not started and no second reference is
		// made.
		assertTrue(kept, kept.startsWith("{\"stage\":\"" + CONFIRMAR + "\"") && kept.contains("\"title\":\"Pagamento não iniciado\""));
		assertEquals("1", value("SELECT COUNT(*) FROM REFERENCIAS"));
		// Allowing a new reference for items that already have one, then restarting, lets the
		// payment go through.
		config("CXA/General.properties", "permiteGerarRefMBParaItensQueJaTenham=true");
		host.start();
		choose("aluno", "3");
		assertTrue(pay("REFERENCIAS_MB").startsWith("{\"stage\":\"StepResultadoPagamento\""));
		// Two references exist afterwards; in order of reference number, their states read 'R'
		// then 'A'.
		assertEquals("R A", value("SELECT LISTAGG(CD_ESTADO, ' ') WITHIN GROUP (ORDER BY NR_REFERENCIA) FROM REFERENCIAS"));
	}
}
