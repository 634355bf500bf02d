/*
 * Drives the payer-entity association request stage through a HostClient and checks both its JSON
 * answers and the rows it leaves in PED_ASSOC_ENTD, which are read back over a separate JDBC
 * connection. Each test calls start to seed the schema and log in a student or a candidate. Most
 * tests then open the stage page, which sets the user's RESP_ASSOC_ENTD flag to 'S', before using
 * the grid event, form submissions and PUT operations. A grid row's ID is an association id, ":"
 * plus a request id, or both joined by a colon. Requests 20 and 21 are seeded, so the first
 * request a test creates gets id 22 and the next gets 23.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.Test;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.Host;
import pt.bratevex.dif.host.HostClient;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;

public class PedidosAssociacaoEntidadesPagadorasTest {

	/**
	 * STAGE names the stage for every page, ajax and request call. FORM is sent as _formsubmitname
	 * so the stage handles the post as its request form.
	 */
	private static final String STAGE = "PedidosAssociacaoEntidadesPagadoras", FORM = "pedidoAssociacaoEntidadePagadoraForm";

	/**
	 * Callers append one values tuple whose fields follow this column order. For example, request
	 * 20 is a change ('A') of association 11 in state 1 with document 1. Request 21 is a new
	 * entity ('C') with no association and no document.
	 */
	private static final String PED = "INSERT INTO PED_ASSOC_ENTD (ID, ACCAO_PEDIDO, NM_ENTIDADE, NIF, PERC_PROP, PERC_EMOL, DT_INICIO, DT_FIM, CD_LECT_ALU, CD_CURSO, CD_ALUNO,"
	        + " CD_LECTIVO, ID_ESTADO, CD_NACIONA, DT_PEDIDO, CD_ASSOC, ID_DOCUMENTO) VALUES ";

	/**
	 * Set by start and used by every helper, so each test must call start before anything else.
	 */
	private HostClient host;

	/** A student with histories in two years (two associations, a pending change and a pending new request) and a candidate with one. */
	private HostClient start(String user) throws Exception {
		// Seeds the data and only then starts the host and logs in, so the login finds the user
		// rows. The student's attributes give course 7 and student 70. The candidate's give year
		// 202627 and candidate 500. Only two of the three periods are public ('S'); the page's
		// date limits come from those two. Entities 1 and 2 share a taxpayer number, and the
		// lookup test relies on that. Request states used here: 1 is pending, 2 approved and 4
		// cancelled.
		host = new HostClient().schema();
		host.sql("INSERT INTO DIF_USERS VALUES ('aluno', 'alunos', 'codeCurso=7,codeAluno=70')",
		        "INSERT INTO DIF_USERS VALUES ('candidato', 'candidatos', 'codeLectivo=202627,codeCandidato=500')",
		        "INSERT INTO T_NACIONA (CD_NACIONA, DS_NACIONA, DS_PAIS) VALUES (1, 'Portuguesa', 'Portugal')",
		        "INSERT INTO T_POSTAIS (CD_POSTAL, CD_SUBCOD, DS_POSTAL) VALUES (1000, 1, 'Lisboa')",
		        "INSERT INTO T_LECTIVO (CD_LECTIVO, DS_LECTIVO) VALUES ('202526', '2025/2026'), ('202627', '2026/2027')",
		        "INSERT INTO T_PERIODOLECTIVO (ID, CD_PUBLICO, DT_INICIO, DT_FIM, CD_LECTIVO) VALUES (1, 'S', DATE '2026-09-15', DATE '2027-01-31', '202627'),"
		                + " (2, 'S', DATE '2027-02-10', DATE '2027-07-15', '202627'), (3, 'N', DATE '2027-07-16', DATE '2027-09-10', '202627')",
		        "INSERT INTO T_EST_PED_ASSOC_ENTD (ID) VALUES (1), (2), (4)",
		        "INSERT INTO T_ENTIDADES (CD_ENTIDAD, NM_ENTIDAD, NR_CONTRIB, CD_NACIONA, CD_POSTAL, CD_SUBCOD) VALUES (1, 'Fundacao', '501000003', 1, 1000, 1),"
		                + " (2, 'Fundacao Norte', '501000003', 1, 1000, 1), (3, 'Camara', '502000007', 1, 1000, 1)",
		        "INSERT INTO CURSOS (CD_CURSO) VALUES (7)", "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO) VALUES (7, 70)",
		        "INSERT INTO HISTALUN (CD_LECTIVO, CD_CURSO, CD_ALUNO, RESP_ASSOC_ENTD) VALUES ('202526', 7, 70, 'S'), ('202627', 7, 70, 'N')",
		        "INSERT INTO HIST_ENTIDADES (ID, PERC_PROP, PERC_EMOL, DT_INICIO, DT_FIM, CD_LECTIVO, CD_CURSO, CD_ALUNO, CD_ENTIDAD) VALUES"
		                + " (9, 100, 0, DATE '2025-10-01', DATE '2026-07-15', '202526', 7, 70, 3), (10, 50, 100, DATE '2026-09-16', DATE '2026-12-31', '202627', 7, 70, 1),"
		                + " (11, 100, 0, DATE '2027-01-01', DATE '2027-03-31', '202627', 7, 70, 3)",
		        PED + "(20, 'A', 'Camara', '502000007', 80, 20, DATE '2027-01-01', DATE '2027-03-31', '202627', 7, 70, '202627', 1, 1, DATE '2026-11-20', 11, 1)",
		        PED + "(21, 'C', 'Academica', '504000004', 30, 30, DATE '2027-04-01', DATE '2027-05-31', '202627', 7, 70, '202627', 1, 1, DATE '2026-12-01', NULL, NULL)",
		        "INSERT INTO DIF_DOCUMENTS (ID, FILE_NAME, MIME_TYPE, CONTENT) VALUES (1, 'declaracao.txt', 'text/plain', X'6f6c61')",
		        "INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, RESP_ASSOC_ENTD) VALUES ('202627', 500, 'N')",
		        "INSERT INTO CAND_ENTIDADE (ID, PERC_EMOL, DT_INICIO, DT_FIM, CD_LECTIVO, CD_CANDIDATO, CD_ENTIDAD) VALUES (30, 100, DATE '2026-10-01', DATE '2026-12-31', '202627', 500, 1)");
		host.start();
		host.login(user);
		return host;
	}

	/**
	 * Opens its own connection to the host's database URL and returns the first column of the
	 * first row, or null when the query finds no row.
	 */
	private String value(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(Host.setting("db.url"), "sa", ""); Statement statement = connection.createStatement();
		        ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The grid row (a flat JSON object) with this ID. */
	private static String row(String grid, String id) {
		// The search includes the closing quote, so id "10" matches only "10" and not "10:22". The
		// row runs from the last '{' before the match to the first '}' after it, which works only
		// while rows hold no nested objects. Returns null when no row has that ID.
		int at = grid.indexOf("\"ID\":\"" + id + "\"");
		return at < 0 ? null : grid.substring(grid.lastIndexOf('{', at), grid.indexOf('}', at) + 1);
	}

	/**
	 * The grid event with no year parameter, so it lists the year the page set up.
	 */
	private String grid() {
		return host.ajax(STAGE, "pedidosAssociacaoEntidadesPagadoras");
	}

	/**
	 * Puts the form name and the year's date limits first: six strings, the same limits the page
	 * reports for 202627. The caller's pairs are copied after them from index 6, so the array is
	 * pairs.length + 6 long.
	 */
	private String submit(String... pairs) {
		String[] all = new String[pairs.length + 6];
		System.arraycopy(new String[] { "_formsubmitname", FORM, "limiteMinimoDataInicio", "2026-09-15", "limiteMaximoDataFim", "2027-07-15" }, 0, all, 0, 6);
		System.arraycopy(pairs, 0, all, 6, pairs.length);
		return host.page(STAGE, all);
	}

	/** A new-request form of the student for a Portuguese entity; later pairs replace earlier ones. */
	private String novoPedido(String... changes) {
		// These defaults make a valid new request: percentages of 40 and 0, and a period inside
		// the year that overlaps nothing seeded.
		Map<String, Object> form = HostClient.params("accaoForm", "C", "nome", "Banco", "morada", "Rua Larga", "nacionalidade", "1", "codPostMoradaEntidade", "1000",
		        "subPostMoradaEntidade", "1", "nif", "123456789", "dataInicial", "2027-06-01", "dataFinal", "2027-06-30", "percentagemPropinas", "40",
		        "percentagemEmolumentos", "0");
		// putAll overwrites defaults that have the same key and adds keys the defaults lack. For
		// example, passing "dataInicial" and "dataFinal" keeps every other default.
		form.putAll(HostClient.params(changes));
		// Flattens the map into alternating key and value strings for submit; the order of the
		// pairs does not matter to the form.
		String[] pairs = new String[form.size() * 2];
		int i = 0;
		for (Map.Entry<String, Object> entry : form.entrySet()) {
			pairs[i++] = entry.getKey();
			pairs[i++] = entry.getValue().toString();
		}
		return submit(pairs);
	}

	/**
	 * Sends the grid event as a PUT with the row id and operacao, which is CANCELAR or ELIMINAR
	 * here, and returns the JSON answer as text.
	 */
	private String put(String id, String operacao) {
		return host.request("ajax", RESTAction.PUT, STAGE, "_event", "pedidosAssociacaoEntidadesPagadoras", "id", id, "operacao", operacao).text();
	}

	@Test
	public void listaDoAlunoMostraAssociacoesEPedidosDoAnoComAsAccoesDeCadaLinha() throws Exception {
		start("aluno");
		String page = host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		assertTrue(page, page.contains("\"temHistoricos\":true") && page.contains("\"codeLectivo\":\"202627\""));
		// the public periods of the year, not the other one
		assertTrue(page, page.contains("\"limiteMinimoDataInicio\":\"2026-09-15 00:00:00\"") && page.contains("\"limiteMaximoDataFim\":\"2027-07-15 00:00:00\""));
		// The seeded row for this year had 'N', so opening the page is what set the flag.
		assertEquals("S", value("select RESP_ASSOC_ENTD from HISTALUN where CD_LECTIVO = '202627'"));
		String anos = host.ajax(STAGE, "listaAnosLectivos");
		// Years are listed newest first: the later year's label appears before the earlier one's.
		assertTrue(anos, anos.indexOf("2026/2027") > 0 && anos.indexOf("2025/2026") > anos.indexOf("2026/2027"));

		String grid = grid();
		// Three rows this year: association 10, association 11 carrying its pending change 20, and
		// the new-entity request 21.
		assertTrue(grid, grid.startsWith("{\"total\":3"));
		assertTrue(row(grid, ":21").contains("Pedido de associação pendente") && row(grid, ":21").contains("cancelarPedido(':21')"));
		assertTrue(row(grid, "11:20").contains("Pedido de alteração pendente") && row(grid, "11:20").contains("cancelarPedido('11:20')"));
		// While a change is pending, the association row offers only the cancel action, not
		// delete.
		assertFalse(row(grid, "11:20").contains("eliminarEntidadeAssociada"));
		assertTrue(row(grid, "10").contains("eliminarEntidadeAssociada('10')") && row(grid, "10").contains("\"DATE_INICIO\":\"2026-09-16\""));
		// The pending new-entity request is listed before the association rows.
		assertTrue(grid.indexOf(":21") < grid.indexOf("11:20"));

		// Passing codeLectivo switches the grid to the earlier year, where only association 9
		// exists.
		grid = host.ajax(STAGE, "pedidosAssociacaoEntidadesPagadoras", "codeLectivo", "202526");
		assertTrue(grid, grid.startsWith("{\"total\":1") && row(grid, "9") != null);
	}

	@Test
	public void anosLectivosDoAlunoNaoMudamQuandoOutroUtilizadorAbreAPagina() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		// A separate session logs in as the candidate and opens the page through the dispatcher.
		// The student's session must then still list its own years, which shows this state is held
		// per session.
		pt.bratevex.dif.host.DIFSession candidato = new pt.bratevex.dif.host.DIFSession();
		host.dispatcher.handle("login", HostClient.params("user", "candidato"), candidato, RESTAction.GET);
		host.dispatcher.handle("page", HostClient.params("stage", STAGE, "isAluno", "false", "isCandidato", "true"), candidato, RESTAction.GET);
		String anos = host.ajax(STAGE, "listaAnosLectivos");
		assertTrue(anos, anos.contains("2026/2027") && anos.contains("2025/2026"));
	}

	@Test
	public void pedidoDoAlunoGuardaOsDiasInteirosEMostraAFalhaDoFluxo() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		// one-day requests on the first and the last day the year allows
		for (String dia : new String[] { "2026-09-15", "2027-07-15" }) {
			String page = novoPedido("dataInicial", dia, "dataFinal", dia);
			assertTrue(page, page.contains("\"errors\":{}"));
			// The stored period spans whole days, from 00:00 of the start date to 23:59 of the end
			// date. Filtering by day picks out each of the two Banco rows.
			assertEquals(dia + " 00:00 " + dia + " 23:59", value("select to_char(DT_INICIO, 'YYYY-MM-DD HH24:MI') || ' ' || to_char(DT_FIM, 'YYYY-MM-DD HH24:MI')"
			        + " from PED_ASSOC_ENTD where NM_ENTIDADE = 'Banco' and to_char(DT_INICIO, 'YYYY-MM-DD') = '" + dia + "'"));
		}
		// association 11 has a pending request already: the flow refuses the change
		String page = submit("accaoForm", "A", "idEntidadeAssociada", "11", "dataInicial", "2027-01-01", "dataFinal", "2027-03-31", "percentagemPropinas", "60",
		        "percentagemEmolumentos", "0");
		// This refusal comes back as a flow message of type error, not as a field error.
		assertTrue(page, page.contains("\"type\":\"error\"") && page.contains("A entidade associada já tem um pedido pendente."));
	}

	@Test
	public void pedidoNovoValidoFicaPendenteComOSeuDocumento() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		DocumentRepositoryEntry documento = new DocumentRepositoryEntry();
		documento.setFileName("declaracao.pdf");
		documento.setBytes("pdf".getBytes(StandardCharsets.UTF_8));
		// Posts through the dispatcher directly because the upload is a DocumentRepositoryEntry
		// object, and the page and submit helpers only pass strings.
		Map<String, Object> form = HostClient.params("stage", STAGE, "_formsubmitname", FORM, "accaoForm", "C", "nome", "Banco", "morada", "Rua Larga",
		        "nacionalidade", "1", "codPostMoradaEntidade", "1000", "subPostMoradaEntidade", "1", "nif", "123456789", "dataInicial", "2027-06-01", "dataFinal",
		        "2027-06-30", "percentagemPropinas", "40", "percentagemEmolumentos", "0");
		form.put("uploadDocumento", documento);
		String page = host.dispatcher.handle("page", form, host.session, RESTAction.POST).text();
		assertTrue(page, page.contains("\"errors\":{}"));
		// Year, course and student are not in the form; they come from the session's year and the
		// user's attributes. The new request is stored pending (state 1).
		assertEquals("C 1 202627 7 70 40 2027-06-01", value("select ACCAO_PEDIDO || ' ' || ID_ESTADO || ' ' || CD_LECT_ALU || ' ' || CD_CURSO || ' ' || CD_ALUNO"
		        + " || ' ' || PERC_PROP || ' ' || to_char(DT_INICIO, 'YYYY-MM-DD') from PED_ASSOC_ENTD where NM_ENTIDADE = 'Banco'"));
		// The upload is saved as a document row and linked through ID_DOCUMENTO.
		assertEquals("declaracao.pdf", value("select d.FILE_NAME from DIF_DOCUMENTS d join PED_ASSOC_ENTD p on p.ID_DOCUMENTO = d.ID where p.NM_ENTIDADE = 'Banco'"));
		// Id 22 follows the seeded 20 and 21.
		assertTrue(row(grid(), ":22").contains("Pedido de associação pendente"));
	}

	@Test
	public void pedidoInvalidoRecusadoComAsMensagensDoCodigo() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		// the parameter in error, the message, the form's changes
		String[][] erros = { { "percentagemEmolumentos", "A percentagem de emolumentos tem de estar entre 0 e 100.", "percentagemEmolumentos", "-1" },
		        { "percentagemPropinas", "A percentagem de propinas tem de estar entre 0 e 100.", "percentagemPropinas", "101" },
		        { "percentagemPropinas", "Tem de introduzir um valor na percentagem de emolumentos ou de propinas.", "percentagemPropinas", "0" },
		        { "codPostMoradaEntidade", "O código postal não existe (1234-1)", "codPostMoradaEntidade", "1234" },
		        { "nif", "O número de contribuinte é inválido.", "nif", "123456780" },
		        { "dataInicial", "A data inicial tem de ser anterior à data final.", "dataInicial", "2027-06-30", "dataFinal", "2027-06-01" },
		        { "dataInicial", "Já existe uma entidade associada ou um pedido pendente neste período.", "dataInicial", "2027-05-20" },
		        { "dataFinal", "A data final tem de ser anterior a 15/07/2027 23:59", "dataFinal", "2027-07-20" } };
		for (String[] erro : erros) {
			// Everything from index 2 on is passed as the form changes.
			String page = novoPedido(java.util.Arrays.copyOfRange(erro, 2, erro.length));
			// Field errors come back as a list of message objects under the field's name in
			// errors.
			assertTrue(page, page.contains("\"" + erro[0] + "\":[{\"message\":\"" + erro[1]));
		}
		// Only the two seeded requests remain, so no refused form stored anything.
		assertEquals("2", value("select count(*) from PED_ASSOC_ENTD"));
	}

	@Test
	public void cancelarPedidoPendenteEPedirEliminacaoDeAssociacao() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		// The answer carries the rebuilt row, which now offers the delete action again.
		String answer = put("11:20", "CANCELAR");
		assertTrue(answer, answer.contains("\"success\":true") && answer.contains("Pedido de alteração cancelado") && answer.contains("eliminarEntidadeAssociada('11:20')"));
		// Cancelling sets the request to state 4; it does not delete it.
		assertEquals("4", value("select ID_ESTADO from PED_ASSOC_ENTD where ID = 20"));
		answer = put("11:20", "CANCELAR");
		// A request can be cancelled only while it is pending.
		assertTrue(answer, answer.contains("\"success\":false") && answer.contains("O pedido 20 não está pendente."));

		// A delete request for association 10 copies that association's taxpayer number,
		// percentage and end date, with action E and state 1.
		assertTrue(put("10", "ELIMINAR").contains("\"success\":true"));
		assertEquals("E 1 501000003 50 2026-12-31", value("select ACCAO_PEDIDO || ' ' || ID_ESTADO || ' ' || NIF || ' ' || PERC_PROP || ' '"
		        + " || to_char(DT_FIM, 'YYYY-MM-DD') from PED_ASSOC_ENTD where CD_ASSOC = 10"));
		// The new request takes id 22, so the association's row becomes "10:22".
		assertTrue(row(grid(), "10:22").contains("Pedido de eliminação pendente"));
		answer = put("10:22", "ELIMINAR");
		// A second delete is refused while the first is pending.
		assertTrue(answer, answer.contains("\"success\":false") && answer.contains("já tem um pedido pendente"));
	}

	@Test
	public void verificaEntidadePeloContribuinte() throws Exception {
		start("aluno");
		// Both flags are returned as strings. The shared taxpayer number gives two matches; an
		// unknown one gives none.
		assertEquals("{\"maisQueUmaEntidadeEncontrada\":\"true\",\"encontrouEntidade\":\"true\"}", host.ajax(STAGE, "verificaEntidade", "nif", "501000003"));
		assertEquals("{\"maisQueUmaEntidadeEncontrada\":\"false\",\"encontrouEntidade\":\"true\"}", host.ajax(STAGE, "verificaEntidade", "nif", "502000007"));
		assertEquals("{\"maisQueUmaEntidadeEncontrada\":\"false\",\"encontrouEntidade\":\"false\"}", host.ajax(STAGE, "verificaEntidade", "nif", "999999990"));
	}

	@Test
	public void consultaDaAssociacaoEDoPedidoComOsPedidosDaAssociacao() throws Exception {
		start("aluno");
		// The consultation page joins association 11 with request 20. The postal code is shown as
		// code-subcode plus its description, and the country comes from the nationality table.
		String page = host.page("ConsultaEntidadePagadora", "idEntidadeAssociada", "11", "idPedidoEntidadePagadora", "20", "isAluno", "true");
		assertTrue(page, page.contains("\"nomeEntidade\":\"Camara\"") && page.contains("\"codigoPostalEntidade\":\"1000-1 Lisboa\"")
		        && page.contains("\"paisFiscalEntidade\":\"Portugal\"") && page.contains("\"dataFimEntidade\":\"31/03/2027\""));
		assertTrue(page, page.contains("\"percProp\":80") && page.contains("\"estadoPedido\":\"Pedido de alteração pendente\"") && page.contains("\"documentoPedido\":1"));
		// Adds an approved request (state 2) for the same association so the consultation grid has
		// two rows.
		host.sql(PED + "(19, 'C', 'Camara', '502000007', 100, 0, DATE '2027-01-01', DATE '2027-03-31', '202627', 7, 70, '202627', 2, 1, DATE '2026-10-02', 11, NULL)");
		String grid = host.ajax("ConsultaEntidadePagadora", "pedidosAssociacaoEntidadesPagadoras", "idEntidadeAssociada", "11");
		// Only association 11's requests are listed, and pending request 20 comes before approved
		// request 19.
		assertTrue(grid, grid.startsWith("{\"total\":2") && grid.indexOf("11:20") < grid.indexOf("11:19"));
		assertTrue(row(grid, "11:19").contains("Pedido de associação aprovado"));
		// A request that has a document links to it through the doc endpoint by its id, and that
		// endpoint serves the stored content.
		assertTrue(row(grid, "11:20").contains("href=\\\"doc?docID=1\\\""));
		assertEquals("ola", host.request("doc", RESTAction.GET, null, "docID", "1").text());
	}

	@Test
	public void candidatoPedeSemPropinasEAlteraASuaAssociacao() throws Exception {
		start("candidato");
		String page = host.page(STAGE, "isAluno", "false", "isCandidato", "true");
		// The candidate's year comes from the user's codeLectivo attribute.
		assertTrue(page, page.contains("\"codeLectivo\":\"202627\""));
		assertEquals("S", value("select RESP_ASSOC_ENTD from CANDIDATOS"));
		assertTrue(row(grid(), "30").contains("alterarEntidadeAssociada('30')"));

		// No tuition percentage is sent, only emolumentos. The candidate's request is accepted and
		// stored under CD_LECT_CAND and CD_CANDIDATO.
		page = submit("accaoForm", "C", "nome", "Banco", "morada", "Rua", "nacionalidade", "1", "codPostMoradaEntidade", "1000", "subPostMoradaEntidade", "1",
		        "nif", "123456789", "dataInicial", "2027-01-10", "dataFinal", "2027-02-20", "percentagemEmolumentos", "60");
		assertTrue(page, page.contains("\"errors\":{}"));
		assertEquals("C 202627 500 60", value("select ACCAO_PEDIDO || ' ' || CD_LECT_CAND || ' ' || CD_CANDIDATO || ' ' || PERC_EMOL from PED_ASSOC_ENTD where NM_ENTIDADE = 'Banco'"));

		// Name and taxpayer number are not sent; the change request takes them from entity 1 of
		// association 30.
		page = submit("accaoForm", "A", "idEntidadeAssociada", "30", "dataInicial", "2026-10-01", "dataFinal", "2026-11-30", "percentagemEmolumentos", "50");
		assertTrue(page, page.contains("\"errors\":{}"));
		assertEquals("A Fundacao 501000003 50 1", value("select ACCAO_PEDIDO || ' ' || NM_ENTIDADE || ' ' || NIF || ' ' || PERC_EMOL || ' ' || ID_ESTADO"
		        + " from PED_ASSOC_ENTD where CD_ASSOC = 30"));
		// Id 23 follows the candidate's first request, which took 22.
		assertTrue(row(grid(), "30:23").contains("Pedido de alteração pendente"));
	}

	@Test
	public void sobreposicaoIgnoraAAssociacaoAlteradaEOsPedidosCancelados() throws Exception {
		start("aluno");
		host.page(STAGE, "isAluno", "true", "isCandidato", "false");
		// changing association 10 within its own period, the taxpayer number sent: only the other association counts
		String page = submit("accaoForm", "A", "idEntidadeAssociada", "10", "nif", "501000003", "dataInicial", "2026-10-01", "dataFinal", "2026-12-15",
		        "percentagemPropinas", "60", "percentagemEmolumentos", "0");
		assertTrue(page, page.contains("\"errors\":{}"));
		assertEquals("A 1 Fundacao", value("select ACCAO_PEDIDO || ' ' || ID_ESTADO || ' ' || NM_ENTIDADE from PED_ASSOC_ENTD where CD_ASSOC = 10"));
		// Moving association 11's start back into association 10's period is refused with the
		// overlap message.
		page = submit("accaoForm", "A", "idEntidadeAssociada", "11", "nif", "502000007", "dataInicial", "2026-12-01", "dataFinal", "2027-03-31",
		        "percentagemPropinas", "60", "percentagemEmolumentos", "0");
		assertTrue(page, page.contains("Já existe uma entidade associada ou um pedido pendente neste período."));

		// This period falls inside pending request 21's, so the new request clashes with it.
		page = novoPedido("dataInicial", "2027-05-01", "dataFinal", "2027-05-10");
		assertTrue(page, page.contains("Já existe uma entidade associada ou um pedido pendente neste período."));
		// Once request 21 is cancelled, the same period no longer overlaps anything.
		assertTrue(put(":21", "CANCELAR").contains("\"success\":true"));
		page = novoPedido("dataInicial", "2027-05-01", "dataFinal", "2027-05-10");
		assertTrue(page, page.contains("\"errors\":{}"));
	}
}
