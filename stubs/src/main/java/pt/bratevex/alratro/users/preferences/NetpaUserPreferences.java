// Stand-in for the portal's access to the signed-in user's preferences.
package pt.bratevex.alratro.users.preferences;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

public class NetpaUserPreferences {

	/** The preferences of the context's user; null when nobody is signed in. */
	public static NetpaPreferences getUserPreferences(IDIFContext context) throws NetpaUserPreferencesException {
		return context.getSession().getUser() == null ? null : new NetpaPreferences(context.getSession().getUser());
	}
}
