/*
 * Tests the payment plan list, detail, instalment and item grids and the plan PDF, using the
 * fixture from SituacaoFinanceiraTest.host() and student logins. The host is returned unstarted,
 * so a test can change its data before start. The tests check that a student sees only plans on
 * their own account. Another account's plan gives null data, null grids and a 500 for the PDF, and
 * a non-student user gets 403 on the list.
 */
package pt.bratevex.alratro.entities.cxanet.planopagamentos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet.SituacaoFinanceiraTest;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.Dispatcher;
import pt.bratevex.dif.host.HostClient;

public class PlanoPagamentosTest {

	@Test
	public void consultaListsTheStudentsPlansWithTheirCalculatedFields() throws Exception {
		HostClient host = SituacaoFinanceiraTest.host().start();
		host.login("aluno1");
		String grid = host.ajax("ConsultaPlanoPagamentos", "planosPagamento");
		// plan 2 is another account's
		assertTrue(grid, grid.startsWith("{\"total\":1,\"rows\":[{\"detalheCalc\":\"<a href=\\\"page?stage=DetalhePlanoPagamento&idPlanoPagamento=1\\\""));
		// The calculated columns come back as HTML and formatted text, such as the total with its
		// currency.
		assertTrue(grid, grid.contains("\"estadoCalc\":\"<span class=\\\"bold\\\">Activo</span>\",\"valorTotalCalc\":\"200 EUR\",\"dataAutorizacaoCalc\":\"-\""));
	}

	@Test
	public void detalheShowsThePlanItsInstalmentsTheirItemsAndItsPdf() throws Exception {
		HostClient host = SituacaoFinanceiraTest.host().start();
		host.login("aluno1");
		String page = host.page("DetalhePlanoPagamento", "idPlanoPagamento", "1");
		assertTrue(page, page.contains("\"getDataEstado\":\"(15/01/2026)\""));
		assertTrue(page, page.contains("\"getDescEstado\":\"Activo\""));

		String grid = host.ajax("DetalhePlanoPagamento", "prestacoes", "idPlanoPagamento", "1");
		// instalment 11: 100 less the 40 received with it; 12 has an active MB reference
		assertTrue(grid, grid.startsWith("{\"total\":2,\"rows\":[{\"id\":11,\"numberPrestacao\":1,\"vlPrestacao\":100,"));
		assertTrue(grid, grid.contains("\"planoPagto.id\":1,\"DS_VALOR_DIVIDA\":\"60,00 EUR\",\"DS_VL_PRESTACAO\":\"100,00 EUR\",\"itemsCalc\":\"<a href=\\\"javascript:openItems(1,11);\\\""));
		assertTrue(grid, grid.contains("\"DS_VALOR_DIVIDA\":\"100,00 EUR\",\"DS_VL_PRESTACAO\":\"100,00 EUR\",\"ENTIDADE\":\"21234\",\"REF_MB\":\"123 456 789\""));

		// Items of instalment 12 only: item 7 with its 100 paid through the plan.
		assertEquals("{\"total\":1,\"rows\":[{\"id.itemConta\":7,\"descItem\":\"Propina 4\",\"planoPagtoItems.planoPagtoPrest.vlPrestacao\":100,"
		        + "\"planoPagtoItems.valor\":100,\"VALOR\":\"100,00 EUR\"}]}", host.ajax("DetalhePlanoPagamento", "itemsPrestacao", "idPlanoPagamento", "1", "idPlanoPrestacao", "12"));

		// The PDF comes through the doc endpoint with the print event; its body must begin with
		// the PDF signature.
		Dispatcher.Response pdf = host.request("doc", RESTAction.GET, "DetalhePlanoPagamento", "_event", "imprimeDetalhePlanoPagamento", "idPlanoPagamento", "1");
		assertEquals(200, pdf.status);
		assertEquals("application/pdf", pdf.contentType);
		assertTrue(new String(pdf.body, 0, 5).equals("%PDF-"));

		// without instalment rows the plan's header still prints
		host.sql("DELETE FROM PLANO_PAGTO_ITEM", "DELETE FROM PLANO_PAGTO_PREST");
		pdf = host.request("doc", RESTAction.GET, "DetalhePlanoPagamento", "_event", "imprimeDetalhePlanoPagamento", "idPlanoPagamento", "1");
		// The body is read as ISO-8859-1 so every byte maps to one character; the font resource
		// shows a page was still rendered.
		assertTrue(new String(pdf.body, StandardCharsets.ISO_8859_1).contains("/Font"));
	}

	@Test
	public void detalheShowsNothingOfAnotherAccountsPlan() throws Exception {
		HostClient host = SituacaoFinanceiraTest.host();
		// Moves account 9002 to course 10, student 502 before the host starts, so aluno2 logs in
		// as the owner of plan 2, whose number is 8.
		host.sql("UPDATE CXA.T_CONTASCORRENTES SET CD_CURSO = 10, CD_ALUNO = 502 WHERE NR_CONTA = 9002");
		host.start().login("aluno2");
		assertTrue(host.page("DetalhePlanoPagamento", "idPlanoPagamento", "2").contains("\"numberPlano\":8"));
		String page = host.page("DetalhePlanoPagamento", "idPlanoPagamento", "1");
		// Plan 1 is not this account's, so the page, both grids and the PDF all refuse it.
		assertTrue(page, page.contains("\"getPlanoPagamentos\":null"));
		assertEquals("null", host.ajax("DetalhePlanoPagamento", "prestacoes", "idPlanoPagamento", "1"));
		assertEquals("null", host.ajax("DetalhePlanoPagamento", "itemsPrestacao", "idPlanoPagamento", "1", "idPlanoPrestacao", "12"));
		Dispatcher.Response pdf = host.request("doc", RESTAction.GET, "DetalhePlanoPagamento", "_event", "imprimeDetalhePlanoPagamento", "idPlanoPagamento", "1");
		assertEquals(500, pdf.status);
	}

	@Test
	public void withoutAPlanIdTheDetailShowsNothingAndOnlyStudentsGetIn() throws Exception {
		HostClient host = SituacaoFinanceiraTest.host().start();
		host.login("aluno1");
		// With no plan id the page has no plan but still gives the back link to the list.
		String page = host.page("DetalhePlanoPagamento");
		assertTrue(page, page.contains("\"getPlanoPagamentos\":null") && page.contains("\"getBackUrl\":\"page?stage=ConsultaPlanoPagamentos\""));
		assertEquals("null", host.ajax("DetalhePlanoPagamento", "itemsPrestacao", "idPlanoPagamento", "1"));
		// A user in the candidatos profile with no attributes, used to show the list grid is
		// closed to non-students.
		host.sql("INSERT INTO DIF_USERS VALUES ('cand1', 'candidatos', NULL)");
		host.login("cand1");
		assertEquals(403, host.request("ajax", RESTAction.GET, "ConsultaPlanoPagamentos", "_event", "planosPagamento").status);
	}
}
