// Stand-in for the portal's signed-in entity user: the person's link to the entity and the entity's account.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public class EntidadeUser extends AbstractUser {

	public EntidadeUser(NetpaPreferences preferences) {
		super(preferences);
	}

	/** The signed-in entity user, or null when the user is not one. */
	public static EntidadeUser fromContext(IDIFContext context) throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		return preferences == null || !preferences.isEntidade() ? null : new EntidadeUser(preferences);
	}

	/** The person's link to the profile's entity; null when there is none. */
	public EntidadeIndividuo getEntidade() throws ALRATROException {
		try {
			return new HibernateDataSet<EntidadeIndividuo>(EntidadeIndividuo.class).query().equals("tableEntidades.codeEntidad", preferences.getCodEntidade())
			        .equals("individuo.idIndividuo", preferences.getCodeIndividuo()).singleValue();
		} catch (DataSetException e) {
			throw new ALRATROException(e);
		}
	}

	public Contascorrentes getContasCorrente() {
		return account("tableEntidades.codeEntidad", preferences.getCodEntidade());
	}
}
