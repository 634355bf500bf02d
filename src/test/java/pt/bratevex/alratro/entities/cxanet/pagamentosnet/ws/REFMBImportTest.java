/*
 * Tests the bank's reference-payment SOAP service by publishing the host's web services on a free
 * local port and posting hand-built envelopes to it over HTTP. start rebuilds the schema and seeds
 * one account with four items and three active references. It writes the security token file only
 * when a token is given, then starts the host and publishes the services. stop runs after every
 * test to end the published endpoints. call reduces each answer to "OK" or its message. state
 * packs the whole ledger into one pipe-joined string: pending payments, reference states, amount
 * still owed per item, and total received.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.ws;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.Endpoint;

import org.junit.After;
import org.junit.Test;

import pt.bratevex.dif.host.Host;
import pt.bratevex.dif.host.HostClient;

/** The bank's SOAP call to the published REFMBImport service. */
public class REFMBImportTest {

	/**
	 * Written to the service's properties file by start and sent in the SOAP header by call; a
	 * different or missing header value must be refused.
	 */
	private static final String TOKEN = "t0k3n-refmb";

	/**
	 * Reference 1 covers items 1 and 2 (20.00 + 10.00 = 30.00), and reference 2 covers item 3
	 * (12.50). Reference 3 has no item rows of its own. It points at instalment 5 of 40.00, which
	 * holds item 4.
	 */
	private static final String[] DATA = { "INSERT INTO CXA.T_CONTASCORRENTES (NR_CONTA) VALUES (7)",
	        "INSERT INTO ITEMSCC (NR_CONTA, ITEM_CONTA, VL_MONTANTE) VALUES (7, 1, 20.00), (7, 2, 10.00), (7, 3, 12.50), (7, 4, 40.00)",
	        "INSERT INTO REFERENCIAS (NR_REFERENCIA, CD_ESTADO, REFERENCIA_FMT, ENTIDADE) VALUES (1, 'A', '000000199', '11604')",
	        "INSERT INTO REFERENCIAS (NR_REFERENCIA, CD_ESTADO, REFERENCIA_FMT, ENTIDADE) VALUES (2, 'A', '000000288', '11604')",
	        "INSERT INTO REFERENCIA_ITEMSCC VALUES (1, 7, 1)", "INSERT INTO REFERENCIA_ITEMSCC VALUES (1, 7, 2)",
	        "INSERT INTO REFERENCIA_ITEMSCC VALUES (2, 7, 3)",
	        "INSERT INTO PLANO_PAGTO_PREST (ID, VL_PRESTACAO, LIQUIDADA) VALUES (5, 40.00, 'N')",
	        "INSERT INTO PLANO_PAGTO_ITEM (ID, VALOR, ID_PPAGTO_PREST, NR_CONTA, ITEM_CONTA) VALUES (6, 40.00, 5, 7, 4)",
	        "INSERT INTO REFERENCIAS (NR_REFERENCIA, CD_ESTADO, REFERENCIA_FMT, ENTIDADE, ID_PPAGTO_PREST) VALUES (3, 'A', '000000377', '11604', 5)" };

	private List<Endpoint> endpoints = new ArrayList<Endpoint>();

	private int port;

	/**
	 * A null token skips the properties file, which leaves the service with no configured token.
	 */
	private void start(String token) throws Exception {
		HostClient host = new HostClient().schema();
		host.sql(DATA);
		if (token != null) {
			File file = new File(host.configDir, "dif2/ECommerce/REFMBImport.properties");
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), "securityToken=" + token + "\n");
		}
		host.start();
		// Port 0 lets the system pick a free port. The socket is closed right away so the web
		// services can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		endpoints = Host.publishWebServices(port);
	}

	@After
	public void stop() {
		// Also called in the middle of a test before start runs again with other settings.
		for (Endpoint endpoint : endpoints)
			endpoint.stop();
	}

	/** The result's message, or OK when the call was successful. */
	private String call(String token, String entidade, String referencia, String montante, String data) throws Exception {
		// The token header element is left out entirely when token is null. The four parameters
		// are unqualified children of the operation element.
		String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:a=\"urn:bratevex:alratro\"><s:Header>"
		        + (token == null ? "" : "<a:tokenSeguranca>" + token + "</a:tokenSeguranca>") + "</s:Header><s:Body><a:processREFMBImport>"
		        + "<entidade>" + entidade + "</entidade><referencia>" + referencia + "</referencia><montantePago>" + montante
		        + "</montantePago><dataPagamento>" + data + "</dataPagamento></a:processREFMBImport></s:Body></s:Envelope>";
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ws/REFMBImport").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		http.setRequestProperty("SOAPAction", "\"processREFMBImport\"");
		try (OutputStream out = http.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Success is read from the successfulExecution flag, not from the HTTP status.
		if (answer.contains("<successfulExecution>true</successfulExecution>"))
			return "OK";
		// Takes the first message element. When there is none, the whole answer is returned so a
		// failed assertion shows it.
		Matcher message = Pattern.compile("<message>(.*?)</message>").matcher(answer);
		return message.find() ? message.group(1) : answer;
	}

	/**
	 * Assumes the query returns at least one row; every query passed here is an aggregate over
	 * DUAL or a grouped select expected to match.
	 */
	private static String value(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(Host.setting("db.url"), "sa", "");
		        Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Before any payment it reads "0|A,A,A|20.00,10.00,12.50,40.00|0": no pending payment, three
	 * active references, full amounts owed, nothing received.
	 */
	private static String state() throws Exception {
		return value("SELECT (SELECT COUNT(*) FROM ECOMMERCE_PAYMENTS WHERE STATUS = 'P') || '|' || (SELECT LISTAGG(CD_ESTADO, ',') WITHIN GROUP"
		        + " (ORDER BY NR_REFERENCIA) FROM REFERENCIAS) || '|' || (SELECT LISTAGG(VL_TOTAL_FALTA, ',') WITHIN GROUP (ORDER BY ITEM_CONTA)"
		        + " FROM VWITEMSCC) || '|' || (SELECT NVL(SUM(VL_RECEBIDO), 0) FROM RECEB_ITEMS) FROM DUAL");
	}

	@Test
	public void bankPaysReferencesTheirItemsAndInstalmentArePaidAndARepeatedCallIsRefused() throws Exception {
		start(TOKEN);
		assertEquals("OK", call(TOKEN, "11604", "000000199", "30.00", "2024-10-20 10:15:00"));
		// Paying reference 1 marks it P, clears items 1 and 2, records one pending payment and
		// 30.00 received.
		assertEquals("1|P,A,A|0.00,0.00,12.50,40.00|30.00", state());
		// without its leading zeros and with a decimal comma
		assertEquals("OK", call(TOKEN, "11604", "288", "12,50", "2024-10-21 09:00:00"));
		// 42.50 is 30.00 plus 12.50. The reference without leading zeros and the decimal comma
		// were both accepted.
		assertEquals("2|P,P,A|0.00,0.00,0.00,40.00|42.50", state());
		// Items 1 and 2 share receipt 1. The payment's context is "1,2", and its creation time is
		// the dataPagamento that was sent.
		assertEquals("1,2|1,1|2024-10-20 10:15:00", value("SELECT BUSINESS_CONTEXT || '|' || MIN(NR_RECEBIMENTO) || ',' || MAX(NR_RECEBIMENTO) || '|'"
		        + " || TO_CHAR(MIN(DT_CRIACAO), 'YYYY-MM-DD HH24:MI:SS') FROM RECEB_ITEMS, ECOMMERCE_PAYMENTS WHERE ITEM_CONTA IN (1, 2) AND STATUS = 'P'"
		        + " AND BUSINESS_ID LIKE '%199' GROUP BY BUSINESS_CONTEXT"));
		// a plan instalment's reference: the instalment's amount, its items
		assertEquals("OK", call(TOKEN, "11604", "377", "40", "2024-10-22 12:00:00"));
		// The instalment's 40.00 clears item 4 and brings the total received to 82.50.
		assertEquals("3|P,P,P|0.00,0.00,0.00,0.00|82.50", state());
		// The instalment is marked settled, its receipt line carries instalment id 5, and each of
		// the three calls made one receipt dated with its payment date.
		assertEquals("S|5|2024-10-20,2024-10-21,2024-10-22", value("SELECT LIQUIDADA || '|' || (SELECT ID_PPAGTO_PREST FROM RECEB_ITEMS WHERE ITEM_CONTA = 4)"
		        + " || '|' || (SELECT LISTAGG(TO_CHAR(DT_RECEBIMENTO, 'YYYY-MM-DD'), ',') WITHIN GROUP (ORDER BY NR_RECEBIMENTO) FROM RECEBIMENTOS) FROM PLANO_PAGTO_PREST"));

		// The same reference cannot be paid twice, and the unchanged state shows the refused call
		// paid nothing.
		assertEquals("Esta referência já tinha dado entrada no sistema de pagamentos.", call(TOKEN, "11604", "000000199", "30.00", "2024-10-20 10:15:00"));
		assertEquals("3|P,P,P|0.00,0.00,0.00,0.00|82.50", state());
	}

	@Test
	public void eachMistakeGivesItsMessageAndPaysNothing() throws Exception {
		start(TOKEN);
		String ok = "2024-10-20 10:15:00";
		// Each row holds token, entidade, referencia, montante, data and the expected message. The
		// range checks are probed just outside each bound: 9999 and 100000 for the entity,
		// 1000000000 and -199 for the reference. An amount of 29.99 against a reference worth
		// 30.00 is refused, and so is entity 11605, which does not own reference 199.
		String[][] mistakes = { { "errado", "11604", "199", "30", ok, "Pedido não autorizado ao serviço" },
		        { null, "11604", "199", "30", ok, "Pedido não autorizado ao serviço" },
		        { TOKEN, "", "199", "30", ok, "O parâmetro entidade é de preenchimento obrigatório" },
		        { TOKEN, "9999", "199", "30", ok, "O parâmetro entidade tem de ser um numérico compreendido entre 10000 e 99999" },
		        { TOKEN, "100000", "199", "30", ok, "O parâmetro entidade tem de ser um numérico compreendido entre 10000 e 99999" },
		        { TOKEN, "1160A", "199", "30", ok, "O parâmetro entidade tem de ser um numérico compreendido entre 10000 e 99999" },
		        { TOKEN, "11604", "", "30", ok, "O parâmetro referencia é de preenchimento obrigatório" },
		        { TOKEN, "11604", "1000000000", "30", ok, "O parâmetro referência tem de ser um numérico compreendido entre 0 e 999999999" },
		        { TOKEN, "11604", "-199", "30", ok, "O parâmetro referência tem de ser um numérico compreendido entre 0 e 999999999" },
		        { TOKEN, "11604", "199", "", ok, "O parâmetro montantePago é de preenchimento obrigatório" },
		        { TOKEN, "11604", "199", "trinta", ok, "O parâmetro montantePago tem de ter valor numérico" },
		        { TOKEN, "11604", "199", "30", "", "O parâmetro dataPagamento é de preenchimento obrigatório" },
		        { TOKEN, "11604", "199", "30", "2024-10-20", "A data de pagamento tem de respeitar o formato yyyy-MM-dd HH:mm:ss" },
		        { TOKEN, "11604", "199", "29.99", ok, "O montante pago (29.99) não é o valor da referência (30.00)" },
		        { TOKEN, "11605", "199", "30", ok, "A referência 199 da entidade 11605 não está em pagamento" } };
		for (String[] m : mistakes)
			assertEquals(m[1] + "/" + m[2] + "/" + m[3] + "/" + m[4], m[5], call(m[0], m[1], m[2], m[3], m[4]));
		assertEquals("0|A,A,A|20.00,10.00,12.50,40.00|0", state());
		// the reference is still open to the right payment
		assertEquals("OK", call(TOKEN, "11604", "199", "30", ok));
		stop();

		// Starting again rebuilds the schema, as the unpaid state afterwards shows. Without the
		// properties file, even the right token is refused.
		start(null);
		assertEquals("Pedido não autorizado ao serviço", call(TOKEN, "11604", "199", "30", ok));
		assertEquals("0|A,A,A|20.00,10.00,12.50,40.00|0", state());
	}
}
