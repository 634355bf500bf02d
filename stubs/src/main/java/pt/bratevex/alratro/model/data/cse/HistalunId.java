// Stand-in for the data model's composite key of table HISTALUN.
package pt.bratevex.alratro.model.data.cse;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class HistalunId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEALUNO() {
			return buildPath("codeAluno");
		}
	}

	@Column(name = "CD_LECTIVO", nullable = false)
	private String codeLectivo;

	@Column(name = "CD_CURSO", nullable = false)
	private Long codeCurso;

	@Column(name = "CD_ALUNO", nullable = false)
	private Long codeAluno;

	public HistalunId() {
	}

	public HistalunId(String codeLectivo, Long codeCurso, Long codeAluno) {
		this.codeLectivo = codeLectivo;
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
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
		if (!(other instanceof HistalunId))
			return false;
		HistalunId that = (HistalunId) other;
		return Objects.equals(codeLectivo, that.codeLectivo)
		        && Objects.equals(codeCurso, that.codeCurso)
		        && Objects.equals(codeAluno, that.codeAluno);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeLectivo, codeCurso, codeAluno);
	}

	@Override
	public String toString() {
		return String.valueOf(codeLectivo) + ":" + String.valueOf(codeCurso) + ":" + String.valueOf(codeAluno);
	}
}
