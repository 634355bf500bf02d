// Stand-in for the portal's signed-in student: the student's record and account, from the profile's course and student codes.
package pt.bratevex.alratro.users;

import pt.bratevex.alratro.model.ISIGESInstance;
import java.util.List;

import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.Tipaluno;
import pt.bratevex.alratro.model.data.cxa.Contascorrentes;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.SortMode;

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
		        .equals("id.codeAluno", String.valueOf(codeAluno)).addJoin("individuo", JoinType.LEFT_OUTER_JOIN).singleValue();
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

	/** The student's history of the latest school year in the course; null when there is none. */
	public Histalun getHistorico() throws DataSetException {
		return new HibernateDataSet<Histalun>(Histalun.class).query().equals("id.codeCurso", preferences.getCodeCurso())
		        .equals("id.codeAluno", preferences.getCodeAluno()).sortBy("id.codeLectivo", SortMode.DESCENDING).singleValue();
	}

	/** The student's types (scholarship holder, worker, ...) in the latest school year. */
	public List<Tipaluno> getTiposAlunosUltimoHistorico() throws DataSetException {
		Histalun historico = getHistorico();
		return new HibernateDataSet<Tipaluno>(Tipaluno.class).query().equals("id.codeCurso", preferences.getCodeCurso())
		        .equals("id.codeAluno", preferences.getCodeAluno()).equals("id.codeLectivo", historico == null ? null : historico.getId().getCodeLectivo()).asList();
	}
}
