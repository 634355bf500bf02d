// Stand-in for the data model's composite key of table ALUNOS.
package pt.bratevex.alratro.model.data.cse;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class AlunosId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEALUNO() {
			return buildPath("codeAluno");
		}
	}

	@Column(name = "CD_CURSO", nullable = false)
	private Long codeCurso;

	@Column(name = "CD_ALUNO", nullable = false)
	private Long codeAluno;

	public AlunosId() {
	}

	public AlunosId(Long codeCurso, Long codeAluno) {
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeAluno() {
		return codeAluno;
	}

	public void setCodeAluno(Long codeAluno) {
		this.codeAluno = codeAluno;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof AlunosId))
			return false;
		AlunosId that = (AlunosId) other;
		return Objects.equals(codeCurso, that.codeCurso)
		        && Objects.equals(codeAluno, that.codeAluno);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeCurso, codeAluno);
	}

	@Override
	public String toString() {
		return String.valueOf(codeCurso) + ":" + String.valueOf(codeAluno);
	}
}
