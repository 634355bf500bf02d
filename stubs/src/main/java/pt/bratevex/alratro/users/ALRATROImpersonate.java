// Stand-in for the users layer's impersonation (a back-office user acting as another user) of a session.
package pt.bratevex.alratro.users;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.interfaces.IDIFUser;
import pt.bratevex.dif.host.DIFSession;

public class ALRATROImpersonate {

	/** Session attribute holding the user who started an impersonation. */
	public static final String IMPERSONATOR = "ALRATROImpersonate.impersonator";

	/** Gives the session back to the user who started the impersonation; nothing happens when none is on. */
	public static void cancelImpersonation(IDIFSession session) {
		IDIFUser impersonator = (IDIFUser) session.getAttribute(IMPERSONATOR);
		if (impersonator != null && session instanceof DIFSession)
			((DIFSession) session).setUser(impersonator);
	}
}
