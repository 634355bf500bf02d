// Stand-in for the data model's composite key of table TIPALUNO.
package pt.bratevex.alratro.model.data.cse;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class TipalunoId implements Serializable {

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

		public String CODETIPALU() {
			return buildPath("codeTipAlu");
		}
	}

	@Column(name = "CD_LECTIVO", nullable = false)
	private String codeLectivo;

	@Column(name = "CD_CURSO", nullable = false)
	private Long codeCurso;

	@Column(name = "CD_ALUNO", nullable = false)
	private Long codeAluno;

	@Column(name = "CD_TIP_ALU", nullable = false)
	private Long codeTipAlu;

	public TipalunoId() {
	}

	public TipalunoId(String codeLectivo, Long codeCurso, Long codeAluno, Long codeTipAlu) {
		this.codeLectivo = codeLectivo;
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
		this.codeTipAlu = codeTipAlu;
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

	public Long getCodeTipAlu() {
		return codeTipAlu;
	}

	public void setCodeTipAlu(Long codeTipAlu) {
		this.codeTipAlu = codeTipAlu;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof TipalunoId))
			return false;
		TipalunoId that = (TipalunoId) other;
		return Objects.equals(codeLectivo, that.codeLectivo)
		        && Objects.equals(codeCurso, that.codeCurso)
		        && Objects.equals(codeAluno, that.codeAluno)
		        && Objects.equals(codeTipAlu, that.codeTipAlu);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeLectivo, codeCurso, codeAluno, codeTipAlu);
	}

	@Override
	public String toString() {
		return String.valueOf(codeLectivo) + ":" + String.valueOf(codeCurso) + ":" + String.valueOf(codeAluno) + ":" + String.valueOf(codeTipAlu);
	}
}
