// Stand-in for the portal's signed-in candidate: the candidate's record and account, from the profile's school year and candidate codes.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public class CandidatoUser extends AbstractUser {

	public CandidatoUser(NetpaPreferences preferences) {
		super(preferences);
	}

	/** The signed-in candidate, or null when the user is not one. */
	public static CandidatoUser fromContext(IDIFContext context) throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		return preferences == null || !preferences.isCandidato() ? null : new CandidatoUser(preferences);
	}

	public Candidatos getCandidato() throws DataSetException {
		return new HibernateDataSet<Candidatos>(Candidatos.class).query().equals("id.codeLectivo", preferences.getCodeLectivo())
		        .equals("id.codeCandidato", preferences.getCodeCandidato()).singleValue();
	}

	public Contascorrentes getContasCorrente() {
		return account("candidatos.id.codeLectivo", preferences.getCodeLectivo(), "candidatos.id.codeCandidato", preferences.getCodeCandidato());
	}
}
