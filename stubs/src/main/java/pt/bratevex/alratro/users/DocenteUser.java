// Stand-in for the portal's signed-in teacher: a staff member with the teachers' group.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.alratro.Funcionarios;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;

public class DocenteUser extends FuncionarioUser {

	public DocenteUser(NetpaPreferences preferences) {
		super(preferences);
	}

	/** The signed-in teacher, or null when the user is not one. */
	public static DocenteUser fromContext(IDIFContext context) throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		return preferences == null || !preferences.isDocente() ? null : new DocenteUser(preferences);
	}

	public Funcionarios getDocente() throws DataSetException {
		return getFuncionario();
	}
}
