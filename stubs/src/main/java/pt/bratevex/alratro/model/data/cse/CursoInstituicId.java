// Stand-in for the data model's composite key of table CURSO_INSTITUIC.
package pt.bratevex.alratro.model.data.cse;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class CursoInstituicId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}
	}

	@Column(name = "CD_CURSO", nullable = false)
	private Long codeCurso;

	@Column(name = "CD_INSTITUIC", nullable = false)
	private Long codeInstituic;

	public CursoInstituicId() {
	}

	public CursoInstituicId(Long codeCurso, Long codeInstituic) {
		this.codeCurso = codeCurso;
		this.codeInstituic = codeInstituic;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CursoInstituicId))
			return false;
		CursoInstituicId that = (CursoInstituicId) other;
		return Objects.equals(codeCurso, that.codeCurso)
		        && Objects.equals(codeInstituic, that.codeInstituic);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeCurso, codeInstituic);
	}

	@Override
	public String toString() {
		return String.valueOf(codeCurso) + ":" + String.valueOf(codeInstituic);
	}
}
