// Stand-in for the mail module's helper that builds a mail action logged against the account it concerns.
package pt.bratevex.alratro.modules.boxnet.mail;

import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.dif.utils.mail.MailAction;

public class AlratroMailActionLoggerUtil {

	/** A new mail action of the application's stage for the account (the other references are not used here). */
	public static MailAction buildNetpaMailAction(Contascorrentes contascorrentes, String application, String stage, Object reference1, Object reference2,
	        Object reference3, Object reference4) {
		MailAction mailAction = new MailAction();
		mailAction.setApplication(application);
		mailAction.setStage(stage);
		mailAction.setNumberConta(contascorrentes == null ? null : contascorrentes.getNumberConta());
		return mailAction;
	}
}
