/*
 * Checks what the host's start does to the CXA configuration. Legacy online-payment settings are
 * copied into the general and paying-entity properties files, and only on the first start. An
 * active SIBS entity row turns the MB references switch on unless a stored value already says
 * false. Multi-institution mode adds per-institution configuration points only for active
 * institutions, and the summary field is registered in the IoC registry. Each test seeds SQL rows
 * or properties files under the config directory of a fresh host, starts it, and reads the files
 * or registries back.
 */
package pt.bratevex.alratro.entities.cxanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import org.junit.Test;

import pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet.SumTotalItemccCalcField;
import pt.bratevex.dif.host.HostClient;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary;
import pt.bratevex.utils.config.ConfigurationInstances;

public class CXANetApplicationTest {

	/**
	 * A missing file yields an empty Properties, so getProperty returns null instead of the read
	 * failing; that is what lets assertNull check that start wrote nothing.
	 */
	private static Properties read(HostClient host, String path) throws Exception {
		Properties properties = new Properties();
		File file = new File(host.configDir, path);
		if (file.exists())
			try (FileReader reader = new FileReader(file)) {
				properties.load(reader);
			}
		return properties;
	}

	/**
	 * Pairs alternate key and value, e.g. ("a", "1", "b", "2") stores a=1 and b=2. Parent
	 * directories are created first, and the file is replaced whole, so keys written earlier are
	 * gone.
	 */
	private static void write(HostClient host, String path, String... pairs) throws Exception {
		File file = new File(host.configDir, path);
		file.getParentFile().mkdirs();
		Properties properties = new Properties();
		for (int i = 0; i < pairs.length; i += 2)
			properties.setProperty(pairs[i], pairs[i + 1]);
		try (FileWriter writer = new FileWriter(file)) {
			properties.store(writer, null);
		}
	}

	@Test
	public void firstStartMigratesLegacyPaymentSettingsOnce() throws Exception {
		HostClient host = new HostClient().schema();
		write(host, "CXA/PagamentosOnline.properties", "TipoPagamentoMBWAYActiva", "true", "PagamentosEmCurso", "#DefaultValue#",
		        "PermiteAssociacaoEntidadesPagadoras", "true");
		host.start();
		Properties cxa = read(host, "CXA/General.properties");
		assertEquals("true", cxa.getProperty("pagamentosOnlineAtivo"));
		// The legacy value "#DefaultValue#" for PagamentosEmCurso comes out as "IM" in the general
		// file.
		assertEquals("IM", cxa.getProperty("comportamentoPagamentosOnlineEmCurso"));
		assertEquals("true", cxa.getProperty("migrateParamsMultiInstituicPagOnline"));
		assertEquals("true", read(host, "CXA/PedidosEntidadesPagadoras.properties").getProperty("permiteAssociacaoEntidadesPagadoras"));
		// no active SIBS entity: the MB references switch is not written
		assertNull(read(host, "CXA/PagamentosOnline.properties").getProperty("TipoPagamentoReferenciasMultiBancoActiva"));

		// Second start with different legacy values: the general and paying-entity values from the
		// first start stay as they were, which is how "once" is checked.
		write(host, "CXA/PagamentosOnline.properties", "PagamentosEmCurso", "IG", "PermiteAssociacaoEntidadesPagadoras", "false");
		host.start();
		assertEquals("IM", read(host, "CXA/General.properties").getProperty("comportamentoPagamentosOnlineEmCurso"));
		assertEquals("true", read(host, "CXA/PedidosEntidadesPagadoras.properties").getProperty("permiteAssociacaoEntidadesPagadoras"));
	}

	@Test
	public void activeSibsEntitySwitchesMBReferencesOnUnlessSetOff() throws Exception {
		HostClient host = new HostClient().schema();
		// This active row (ACTIVA 'S') is the only thing that makes start write the MB references
		// switch as true.
		host.sql("INSERT INTO ENTIDADE_SIBS (ENTIDADE, ACTIVA) VALUES (21234, 'S')");
		host.start();
		assertEquals("true", read(host, "CXA/PagamentosOnline.properties").getProperty("TipoPagamentoReferenciasMultiBancoActiva"));

		// A stored false must survive the next start rather than be switched back on.
		write(host, "CXA/PagamentosOnline.properties", "TipoPagamentoReferenciasMultiBancoActiva", "false");
		host.start();
		assertEquals("false", read(host, "CXA/PagamentosOnline.properties").getProperty("TipoPagamentoReferenciasMultiBancoActiva"));
	}

	@Test
	public void multiInstitutionModeLoadsPerInstitutionSettingsOfActiveInstitutions() throws Exception {
		HostClient host = new HostClient().schema();
		// Institution 1 is active and 2 is not, so only 1 should get points, keyed by path with
		// the institution id as the last segment.
		host.sql("INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, ACTIVA) VALUES (1, 'S')", "INSERT INTO IFINANCEIRA (ID_IFINANCEIRA, ACTIVA) VALUES (2, 'N')");
		write(host, "CXA/General.properties", "multiInstituicaoFinanceiraAtivo", "true");
		host.start();
		assertTrue(ConfigurationInstances.getPoints().containsKey("dif2/ECommerce/PayPal/1"));
		assertTrue(ConfigurationInstances.getPoints().containsKey("CXA/ALRATRO/CXAnet/Pagamentos/1"));
		assertFalse(ConfigurationInstances.getPoints().containsKey("dif2/ECommerce/PayPal/2"));
	}

	@Test
	public void startRegistersTheModuleSummaryField() throws Exception {
		new HostClient().schema().start();
		// After start, looking up ICalcFieldSummary by the name "sumTotalItemcc" must return this
		// module's class.
		assertTrue(DIFIoCRegistry.getRegistry().getImplementation(ICalcFieldSummary.class, "sumTotalItemcc") instanceof SumTotalItemccCalcField);
	}
}
