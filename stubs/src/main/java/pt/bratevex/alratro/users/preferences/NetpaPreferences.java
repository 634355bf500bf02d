// Stand-in for the portal's preferences of the signed-in user: the profile (student, candidate, staff, entity) from the user's groups
// and profile keys.
package pt.bratevex.alratro.users.preferences;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.dif.controller.interfaces.IDIFUser;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.HibernateDataSet;

public class NetpaPreferences {

	private final Set<String> groups;

	private final Map<String, String> profile;

	public NetpaPreferences(IDIFUser user) {
		this.groups = user == null ? Collections.<String> emptySet() : user.getGroups();
		this.profile = user == null ? Collections.<String, String> emptyMap() : user.getProfile();
	}

	public boolean isAluno() {
		return groups.contains("alunos") || groups.contains("alunosLeccionamento") || groups.contains("alumni");
	}

	public boolean isCandidato() {
		return groups.contains("candidatos");
	}

	public boolean isDocente() {
		return groups.contains("docentes");
	}

	public boolean isFuncionario() {
		return groups.contains("funcionarios") || groups.contains("funcionariosAdministrativos");
	}

	public boolean isEntidade() {
		return groups.contains("entidades");
	}

	public String getCodeCurso() {
		return profile.get("codeCurso");
	}

	public String getCodeAluno() {
		return profile.get("codeAluno");
	}

	public String getCodeLectivo() {
		return profile.get("codeLectivo");
	}

	public String getCodeCandidato() {
		return profile.get("codeCandidato");
	}

	public String getCodeFuncionario() {
		return profile.get("codeFuncionario");
	}

	public String getCodEntidade() {
		return profile.get("codeEntidade");
	}

	public String getCodeIndividuo() {
		return profile.get("codeIndividuo");
	}

	/** The institutions a staff member works for, comma separated; null: all. */
	public String getInstituicoesFuncionario() {
		return profile.get("instituicoes");
	}

	/** The person's links to entities (active or not). */
	public List<EntidadeIndividuo> getListaEntidadeIndividuo() throws NetpaUserPreferencesException {
		if (getCodeIndividuo() == null)
			return Collections.emptyList();
		try {
			return new HibernateDataSet<EntidadeIndividuo>(EntidadeIndividuo.class).query().equals("individuo.idIndividuo", getCodeIndividuo()).asList();
		} catch (DataSetException e) {
			throw new NetpaUserPreferencesException(e);
		}
	}
}
