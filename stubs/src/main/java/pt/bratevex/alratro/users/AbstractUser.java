// Stand-in for the portal's common part of a signed-in user's profile: the profile's preferences and current account.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public abstract class AbstractUser {

	protected final NetpaPreferences preferences;

	protected AbstractUser(NetpaPreferences preferences) {
		this.preferences = preferences;
	}

	/** The account whose relation (a dotted path to a code) holds the given value; null when there is none. */
	protected static Contascorrentes account(String... pathsAndValues) {
		try {
			pt.bratevex.dif.model.dataset.Query<Contascorrentes> query = new HibernateDataSet<Contascorrentes>(Contascorrentes.class).query();
			for (int i = 0; i + 1 < pathsAndValues.length; i += 2)
				query.equals(pathsAndValues[i], pathsAndValues[i + 1]);
			return query.singleValue();
		} catch (DataSetException e) {
			throw new IllegalStateException(e);
		}
	}
}
