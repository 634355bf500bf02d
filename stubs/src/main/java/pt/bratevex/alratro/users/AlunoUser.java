// Stand-in for the portal's signed-in student: the student's record and account, from the profile's course and student codes.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public class AlunoUser extends AbstractUser {

	public AlunoUser(NetpaPreferences preferences) {
		super(preferences);
	}

	/** The signed-in student, or null when the user is not one. */
	public static AlunoUser fromContext(IDIFContext context) throws NetpaUserPreferencesException {
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		return preferences == null || !preferences.isAluno() ? null : new AlunoUser(preferences);
	}

	public static Alunos getAluno(ISIGESInstance instance, Long codeCurso, Long codeAluno) throws DataSetException {
		return new HibernateDataSet<Alunos>(Alunos.class).query().equals("id.codeCurso", String.valueOf(codeCurso))
		        .equals("id.codeAluno", String.valueOf(codeAluno)).singleValue();
	}

	public Alunos getAluno() throws InternalFrameworkException {
		try {
			return getAluno(null, Long.valueOf(preferences.getCodeCurso()), Long.valueOf(preferences.getCodeAluno()));
		} catch (DataSetException e) {
			throw new InternalFrameworkException(e);
		}
	}

	public Contascorrentes getContasCorrente() {
		return account("alunos.id.codeCurso", preferences.getCodeCurso(), "alunos.id.codeAluno", preferences.getCodeAluno());
	}
}
