// Stand-in for the portal's preferences of the signed-in user: the profile (student, candidate, staff, entity) from the user's groups
// and profile keys.
package pt.bratevex.alratro.users.preferences;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFUser;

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
}
