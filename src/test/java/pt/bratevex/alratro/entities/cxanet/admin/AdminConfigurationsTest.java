/*
 * Exercises the CXA configuration explorer and the online payments editor through the host. It
 * covers the explorer's tree and its property listing with stored versus default values, and
 * editor forms saved per financial institution or for the general settings. Institution ids that
 * are paths and non-numeric limits must be refused without writing files, the stages must be
 * restricted to administrators, and the combo lists the editor offers are checked. Each test
 * starts from a host seeded with an administrator and an operator plus its own SQL rows, and reads
 * the answers as JSON with Jackson.
 */
package pt.bratevex.alratro.entities.cxanet.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.host.HostClient;
import pt.bratevex.utils.config.ConfigurationInstances;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

public class AdminConfigurationsTest {

	/**
	 * Stage name of every editor page and ajax call below.
	 */
	private static final String EDITOR = "PagamentosOnlineConfigurationsEditor";

	private static JsonNode json(String text) throws Exception {
		return new ObjectMapper().readTree(text);
	}

	/**
	 * Both users exist in every test. The host is returned before start so callers can write
	 * config files first.
	 */
	private static HostClient host(String... sql) throws Exception {
		HostClient host = new HostClient().schema();
		host.sql("INSERT INTO DIF_USERS VALUES ('admin', 'Administrators', NULL)", "INSERT INTO DIF_USERS VALUES ('operador', 'funcionarios', NULL)");
		host.sql(sql);
		return host;
	}

	/**
	 * Writes the text verbatim, e.g. "valorMaximoPagamentoMBWAY=300\n", after creating the parent
	 * directories.
	 */
	private static void write(HostClient host, String path, String content) throws Exception {
		File file = new File(host.configDir, path);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(content);
		}
	}

	/**
	 * Flattens the explorer tree depth-first, each parent before its children. Each item is
	 * expected to carry an "items" array, empty for leaves.
	 */
	private static void ids(JsonNode items, List<String> into) {
		for (JsonNode item : items) {
			into.add(item.get("id").asText());
			ids(item.get("items"), into);
		}
	}

	/**
	 * Linear search by the "name" field; returns null when no property has that name.
	 */
	private static JsonNode prop(JsonNode props, String name) {
		for (JsonNode prop : props)
			if (prop.get("name").asText().equals(name))
				return prop;
		return null;
	}

	@Test
	public void explorerShowsThePointsMatchingTheSearchAndTheSelectedPointsStoredOrDefaultValues() throws Exception {
		HostClient host = host();
		// A stored value before start, so the explorer should mark it as custom.
		write(host, "CXA/ALRATRO/CXAnet/Pagamentos.properties", "valorMaximoPagamentoMBWAY=300\n");
		host.start().login("admin");

		// The search "mbway" filters the tree, and selectedItem, a colon-separated point path,
		// picks which point's properties come back in getProps.
		JsonNode view = json(host.page("ConfigurationsExplorerCXA", "searchNodesAndKeys", "mbway", "selectedItem", "CXA:ALRATRO:CXAnet:Pagamentos")).get("view");
		List<String> ids = new ArrayList<String>();
		ids(view.get("getConfigItems"), ids);
		// The CXA root comes first and DIF second. Points whose keys match the search (both MBWAY
		// points) stay, while CXA:General and PayPal, which do not match, are left out.
		assertEquals("CXA", ids.get(0));
		assertTrue(ids.contains("CXA:ALRATRO:CXAnet:Pagamentos"));
		assertTrue(ids.contains("dif2:ECommerce:SPG:MBWAY"));
		assertFalse(ids.contains("CXA:General"));
		assertFalse(ids.contains("dif2:ECommerce:PayPal"));
		assertEquals("DIF", view.get("getConfigItems").get(1).get("label").asText());

		JsonNode props = view.get("getProps");
		// A stored value has customValue true. A default-only value such as intermediarioSIBSOPP
		// "N" has customValue false, and an item with neither comes back as an empty string.
		assertEquals("300", prop(props, "valorMaximoPagamentoMBWAY").get("value").asText());
		assertTrue(prop(props, "valorMaximoPagamentoMBWAY").get("customValue").asBoolean());
		assertEquals("N", prop(props, "intermediarioSIBSOPP").get("value").asText());
		assertFalse(prop(props, "intermediarioSIBSOPP").get("customValue").asBoolean());
		assertEquals("", prop(props, "valorMinimoPagamentoMBWAY").get("value").asText());

		// the start's migration wrote its flag; the items nobody set stay defaults
		JsonNode general = json(host.page("ConfigurationsExplorerCXA", "selectedItem", "CXA:General")).get("view").get("getProps");
		assertTrue(prop(general, "migrateParamsMultiInstituicPagOnline").get("customValue").asBoolean());
		assertFalse(prop(general, "disponibilizarFatura").get("customValue").asBoolean());
	}

	/** A configuration point shown at the top of the tree, with no parent node. */
	@ConfigID("Teste")
	@ConfigSectionID("Geral")
	@ConfigVirtualPathForNode("General")
	public static class TopGeneralConfiguration {
	}

	@Test
	public void explorerBuildsTheTreeWithATopLevelGeneralPoint() throws Exception {
		HostClient host = host().start();
		host.login("admin");
		// A point added after start whose virtual path is "General" must become the first
		// top-level node of the tree.
		ConfigurationInstances.addPoint(TopGeneralConfiguration.class);
		JsonNode items = json(host.page("ConfigurationsExplorerCXA")).get("view").get("getConfigItems");
		assertEquals("General", items.get(0).get("id").asText());
	}

	@Test
	public void editorStoresASavedFormForTheChosenInstitutionOrTheGeneralSettings() throws Exception {
		HostClient host = host().start();
		host.login("admin");
		// Field names are the form name and field name lowercased and joined. "12" targets
		// institution 12 and "Geral" the general settings, and an answer of "true" means the form
		// was saved.
		assertEquals("true", host.ajax(EDITOR, "formsibsoppCreditCardConfiguration", "instituicaofinanceirasibsoppcreditcardconfiguration", "12",
		        "sibsoppcreditcardconfigurationbrands", "MASTER", "pagamentosonlineconfigurationvalortaxaadicionalsibsopp", "1.5"));
		assertEquals("true", host.ajax(EDITOR, "formPagamentoOnlineConfiguration", "instituicaofinanceirapagamentosonlineconfiguration", "Geral",
		        "pagamentosonlineconfigurationvalormaximopagamentombway", "750", "pagamentosonlineconfigurationtipopagamentombwayactiva", "true"));
		// Institution settings land in a file named by the institution id under the gateway's
		// path.
		assertTrue(new File(host.configDir, "dif2/ECommerce/SIBSOPP/12.properties").exists());

		// The restart reloads everything from the files. Institution 12 reads MASTER while the
		// general scope keeps the default VISA, and each scope holds only what its own form set,
		// the rest reading null.
		host.start().login("admin");
		assertEquals("MASTER", json(host.ajax(EDITOR, "getSibsoppCreditCardConfigurationRequest", "instituicaoFinanceiraFilter", "12")).get("brands").asText());
		assertEquals("VISA", json(host.ajax(EDITOR, "getSibsoppCreditCardConfigurationRequest", "instituicaoFinanceiraFilter", "Geral")).get("brands").asText());
		JsonNode institution = json(host.ajax(EDITOR, "getPagamentosOnlineConfiguration", "instituicaoFinanceiraFilter", "12"));
		assertEquals(1.5, institution.get("valorTaxaAdicionalSIBSOPP").asDouble(), 0);
		assertTrue(institution.get("valorMaximoPagamentoMBWAY").isNull());
		JsonNode general = json(host.ajax(EDITOR, "getPagamentosOnlineConfiguration", "instituicaoFinanceiraFilter", "Geral"));
		assertEquals(750, general.get("valorMaximoPagamentoMBWAY").asDouble(), 0);
		assertTrue(general.get("tipoPagamentoMBWAYActiva").asBoolean());
		assertTrue(general.get("valorTaxaAdicionalSIBSOPP").isNull());
	}

	@Test
	public void institutionIdsNamingAnotherNodeAndNonNumericLimitsAreRefusedWithoutWriting() throws Exception {
		HostClient host = host().start();
		host.login("admin");
		// Ids containing "../", "/" or "\\" would name another file path, so each call is answered
		// with status 500.
		assertEquals(500, host.request("ajax", RESTAction.GET, EDITOR, "_event", "getPayPalConfigurationRequest", "instituicaoFinanceiraFilter", "../12").status);
		assertEquals(500, host.request("ajax", RESTAction.GET, EDITOR, "_event", "formPayPalConfiguration", "instituicaofinanceirapaypalconfiguration", "1/2").status);
		assertEquals(500, host.request("ajax", RESTAction.GET, EDITOR, "_event", "formrefmbConfiguration", "instituicaofinanceirarefmbconfiguration", "Geral",
		        "instituicaofinanceirapagamentosonlineconfiguration", "1\\2").status);
		// A non-numeric limit ("dez") comes back as a validation answer naming the field instead
		// of being saved.
		String response = host.ajax(EDITOR, "formPagamentoOnlineConfiguration", "valorMinimoPagamentoMBWAY", "dez", "pagamentosonlineconfigurationvalorminimopagamentombway", "dez");
		assertTrue(response.contains("valorMinimoPagamentoMBWAY"));
		// Neither directory exists afterwards, so none of the refused calls wrote a file.
		assertFalse(new File(host.configDir, "dif2").exists());
		assertFalse(new File(host.configDir, "CXA/ALRATRO").exists());
	}

	@Test
	public void onlyAdministratorsReachTheSettings() throws Exception {
		HostClient host = host().start();
		// operador is in funcionarios, not Administrators, so both the explorer page and the
		// editor ajax answer 403.
		host.login("operador");
		assertEquals(403, host.request("page", RESTAction.GET, "ConfigurationsExplorerCXA").status);
		assertEquals(403, host.request("ajax", RESTAction.GET, EDITOR, "_event", "formPagamentoOnlineConfiguration").status);
		// a refused sign-in leaves the session without the previous user
		host.login("admin");
		// The unknown user's sign-in is refused, and admin's earlier sign-in is dropped with it,
		// so the next page answers 403.
		assertEquals(403, host.login("nobody").status);
		assertEquals(403, host.request("page", RESTAction.GET, "ConfigurationsExplorerCXA").status);
	}

	@Test
	public void combosListPublicActiveFeesAndInstitutionOptionsFollowMultiInstitutionMode() throws Exception {
		// Fees 2 and 3 each have one of the two flags set to 'N' and are left out; the two listed
		// fees are sorted by description, not id. Institution 1 has no abbreviation, 2 has one,
		// and 3 is inactive.
		HostClient host = host("INSERT INTO T_EMOLUME VALUES (1, 'Taxa online', 'S', 'S')", "INSERT INTO T_EMOLUME VALUES (2, 'Interno', 'N', 'S')",
		        "INSERT INTO T_EMOLUME VALUES (3, 'Antiga', 'S', 'N')", "INSERT INTO T_EMOLUME VALUES (4, 'Certidao', 'S', 'S')",
		        "INSERT INTO T_TIPPAG VALUES (5, 'Multibanco')", "INSERT INTO CONTA_BANC VALUES (6, 'Conta principal')",
		        "INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, NOME, ABREVIATURA, ACTIVA) VALUES (1, 'Zeta Banco', NULL, 'S')",
		        "INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, NOME, ABREVIATURA, ACTIVA) VALUES (2, 'Alfa Banco', 'AB', 'S')",
		        "INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, NOME, ABREVIATURA, ACTIVA) VALUES (3, 'Beta Banco', 'BB', 'N')");
		host.start().login("admin");
		assertEquals("[{\"id\":\"4\",\"value\":\"Certidao\"},{\"id\":\"1\",\"value\":\"Taxa online\"}]", host.ajax(EDITOR, "getEmolumentos"));
		assertEquals("[{\"id\":\"5\",\"value\":\"Multibanco\"}]", host.ajax(EDITOR, "getTiposPagamento"));
		assertEquals("[{\"id\":\"6\",\"value\":\"Conta principal\"}]", host.ajax(EDITOR, "getListaContasBancarias"));
		JsonNode page = json(host.page(EDITOR));
		// Outside multi-institution mode the only institution option is "Geral".
		assertEquals("[{\"id\":\"Geral\",\"value\":\"Geral\"}]", page.get("view").get("getOpcoesInstituicaoFinanceiraFilter").toString());
		assertFalse(page.get("results").get("PAYPALRegistered").asBoolean());

		write(host, "CXA/General.properties", "multiInstituicaoFinanceiraAtivo=true\n");
		host.start().login("admin");
		// In multi-institution mode each active institution is labelled by its abbreviation, or by
		// its name when it has none, with the id in parentheses, and the list is sorted by that
		// label. Inactive institution 3 and the "Geral" option are absent.
		assertEquals("[{\"id\":\"2\",\"value\":\"AB (2)\"},{\"id\":\"1\",\"value\":\"Zeta Banco (1)\"}]",
		        json(host.page(EDITOR)).get("view").get("getOpcoesInstituicaoFinanceiraFilter").toString());
	}
}
