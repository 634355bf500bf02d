/*
 * Reopens IRS declarations on a separate thread. Each record from the query is set to state "C",
 * saved through the CXA declarations dataset, and then GestaoDeclaracaoIRS sends its email.
 * Progress, failure and end flags are kept in a ServerProcessResult exposed by getResult(). Error
 * texts for individual records are placed in the session under a fixed key when run() finishes.
 * The flow matches the publish process step for step.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.alratro.entities.cxanet.facturasnet.GestaoDeclaracaoIRS;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;

/**
 * Thread que reabre as declarações de IRS devolvidas pela query e envia o respetivo email.
 */
public class ReabrirDeclaracoesProcess extends Thread {

	/**
	 * Session key under which run() leaves its list of record errors.
	 */
	private static String               REABRIR_DECLARACOES_THREAD_ERRORS = "REABRIR_DECLARACOES_THREAD_ERRORS";
	private final ServerProcessResult   result                            = new ServerProcessResult();
	private IDIFContext                 context                           = null;
	private Map<String, String>         messages                          = null;
	private Query<DeclaracoesIrs> query                             = null;
	private ISIGESInstance              alratro                             = null;

	/**
	 * Constructor da classe.
	 * 
	 * @param query
	 *            Query à tabela <tt>DeclaracoesIrs</tt>.
	 * @param context
	 *            o contexto DIF
	 * @param messages
	 *            as mensagens do processo
	 * @param alratro
	 *            a instância do ALRATRO
	 */
	public ReabrirDeclaracoesProcess(Query<DeclaracoesIrs> query, IDIFContext context, Map<String, String> messages, ISIGESInstance alratro) {
		// Initial progress of 0 of 1, kept until the query result sets the real total.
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
	 * Método run da Thread para reabertura das declarações de IRS.
	 */
	@Override
	public void run() {
		// Removes the previous run's errors so pollers do not read them as this run's.
		context.getSession().addAttribute(REABRIR_DECLARACOES_THREAD_ERRORS, null);
		this.result.setCurrentActionDescription(messages.get("reabrirDeclaracoesCalculoRegistos"));
		List<String> errors = new ArrayList<String>();
		try {
			// faz a query
			List<DeclaracoesIrs> records = query.asList();

			// With no records the total is 0, nothing is updated or mailed, and an empty list
			// still reaches the session.
			this.result.setTotalCount(records.size());
			this.result.setCurrentActionDescription(messages.get("reabrirDeclaracoesExecucao"));
			if (records.size() > 0) {
				Integer counter = 0;
				// Iterates a second asList() call; the total above came from the first.
				for (DeclaracoesIrs declaracoesIrs : query.asList()) {
					try {
						// Saving comes before mailing, so a mail failure leaves the declaration in
						// state "C" with the error recorded.
						declaracoesIrs.setEstado("C");
						alratro.getCXA().getDeclaracoesIrsDataSet().update(declaracoesIrs);
						GestaoDeclaracaoIRS.sendMail(declaracoesIrs);
					}
					catch (Exception e) {
						this.result.setHasFailed(true);
						errors.add(e.toString());
						e.printStackTrace();
					}

					// Advances for every record, failed or not, so progress reaches the total
					// after a full pass.
					this.result.setCurrentCount(counter = counter + 1);
				}
			}
		}
		catch (Exception e) {
			// An exception from the query or outside the loop body sets hasFailed but leaves the
			// error list without an entry for it.
			this.result.setHasFailed(true);
			e.printStackTrace();
		}
		// Published on both the normal and the failure path.
		context.getSession().addAttribute(REABRIR_DECLARACOES_THREAD_ERRORS, errors);

		this.result.setHasEnded(true);
		this.result.setFinishDate(new Date());
	}

}
