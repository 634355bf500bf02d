// Stand-in for the portal's signed-in staff member: the staff record and account, from the profile's staff code.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.data.alratro.Funcionarios;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public class FuncionarioUser extends AbstractUser {

	public FuncionarioUser(NetpaPreferences preferences) {
		super(preferences);
	}

	/** The signed-in staff member, or null when the user is not one. */
	public static FuncionarioUser fromContext(IDIFContext context) throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		return preferences == null || preferences.getCodeFuncionario() == null ? null : new FuncionarioUser(preferences);
	}

	public Long getCodeFuncionario() {
		return Long.valueOf(preferences.getCodeFuncionario());
	}

	public Funcionarios getFuncionario() throws DataSetException {
		return new HibernateDataSet<Funcionarios>(Funcionarios.class).get(preferences.getCodeFuncionario());
	}

	public Contascorrentes getContasCorrente() {
		return account("funcionarios.codeFuncionario", preferences.getCodeFuncionario());
	}
}
