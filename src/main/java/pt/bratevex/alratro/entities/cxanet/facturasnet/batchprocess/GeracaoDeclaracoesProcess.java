/*
 * Generates IRS declarations on a separate thread. run() loads every row of the given view query,
 * calls CXARules to create one declaration per row, and reports progress through a
 * ServerProcessResult that callers poll via getResult(). Error texts for individual records are
 * collected and, after the loop, stored in the DIF session under a fixed key. The constructor must
 * receive every collaborator before start(), because run() uses them without checks.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.ViewDadosDeclaracoesIrs;
import pt.bratevex.alratro.model.rules.cxa.CXARules;

/**
 * Thread que gera as declarações de IRS para os registos devolvidos pela query.
 */
public class GeracaoDeclaracoesProcess extends Thread {

	/**
	 * Session attribute key under which run() publishes the error list of its latest run.
	 */
	private static String                      GERACAO_DECLARACOES_THREAD_ERRORS = "GERACAO_DECLARACOES_THREAD_ERRORS";
	private final ServerProcessResult          result                            = new ServerProcessResult();
	private IDIFContext                        context                           = null;
	private Map<String, String>                messages                          = null;
	private Query<ViewDadosDeclaracoesIrs> query                             = null;
	private ISIGESInstance                     alratro                             = null;

	/**
	 * Constructor da classe.
	 * 
	 * @param query
	 *            Query à vista <tt>ViewDadosDeclaracoesIrs</tt>.
	 * @param context
	 *            o contexto DIF
	 * @param messages
	 *            as mensagens do processo
	 * @param alratro
	 *            a instância do ALRATRO
	 */
	public GeracaoDeclaracoesProcess(Query<ViewDadosDeclaracoesIrs> query, IDIFContext context, Map<String, String> messages, ISIGESInstance alratro) {
		// Progress reads 0 of 1 until run() replaces the total with the real record count.
		result.setHasStarted(true);
		result.setTotalCount(1);
		result.setCurrentCount(0);
		this.query = query;
		this.messages = messages;
		this.context = context;
		this.alratro = alratro;

	}

	public ServerProcessResult getResult() {
		return this.result;
	}

	/**
	 * Método run da Thread para geração das declarações de IRS.
	 */
	@Override
	public void run() {
		// Clears the list from any earlier run, so while this run is working the session key holds
		// null rather than old errors.
		context.getSession().addAttribute(GERACAO_DECLARACOES_THREAD_ERRORS, null);
		this.result.setCurrentActionDescription(messages.get("geracaoDeclaracoesCalculoRegistos"));
		List<String> errors = new ArrayList<String>();
		try {
			// faz a query
			List<ViewDadosDeclaracoesIrs> records = query.asList();

			// For example, 40 rows give a total of 40. With zero rows the total becomes 0, the
			// loop is skipped, and an empty error list is still stored.
			this.result.setTotalCount(records.size());
			this.result.setCurrentActionDescription(messages.get("geracaoDeclaracoesExecucao"));
			if (records.size() > 0) {
				Integer counter = 0;
				// gera uma declaracao para cada registo
				for (ViewDadosDeclaracoesIrs record : records) {
					try {
						// Passes the civil year, the current-account number reached through the
						// item and its account, both taxpayer numbers, the invoice name and the
						// email. Any exception here, including one from a null along that chain,
						// is caught for this record only.
						CXARules.getInstance(alratro).criaDeclaracaoIRS(record.getAnoCivil(), record.getItemscc().getContascorrentes().getNumberConta(), 
								record.getNumberContribuinteFactura(), record.getNumberContribuinte(), record.getNomeFactura(), record.getEmail());
						// Only successful records advance the count, so with 3 failures out of 40
						// rows the process ends at 37 of 40 with hasFailed set.
						this.result.setCurrentCount(counter = counter + 1);
					}
					catch (Exception e) {
						this.result.setHasFailed(true);
						errors.add(e.toString());
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			// A failure outside the per-record block, such as in the query itself, sets hasFailed
			// but adds nothing to the list, so the stored list can be empty while hasFailed is
			// true.
			this.result.setHasFailed(true);
			e.printStackTrace();
		}
		// Reached on the success path and after the outer catch alike, so the session always
		// receives a list, possibly an empty one.
		context.getSession().addAttribute(GERACAO_DECLARACOES_THREAD_ERRORS, errors);

		// The ended flag and finish date are set only after the errors are stored in the session.
		this.result.setHasEnded(true);
		this.result.setFinishDate(new Date());
	}

}
