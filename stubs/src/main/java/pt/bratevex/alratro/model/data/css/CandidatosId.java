// Stand-in for the data model's composite key of table CANDIDATOS.
package pt.bratevex.alratro.model.data.css;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class CandidatosId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}

		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}
	}

	@Column(name = "CD_LECTIVO", nullable = false)
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO", nullable = false)
	private Long codeCandidato;

	public CandidatosId() {
	}

	public CandidatosId(String codeLectivo, Long codeCandidato) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public Long getCodeCandidato() {
		return codeCandidato;
	}

	public void setCodeCandidato(Long codeCandidato) {
		this.codeCandidato = codeCandidato;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof CandidatosId))
			return false;
		CandidatosId that = (CandidatosId) other;
		return Objects.equals(codeLectivo, that.codeLectivo)
		        && Objects.equals(codeCandidato, that.codeCandidato);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeLectivo, codeCandidato);
	}

	@Override
	public String toString() {
		return String.valueOf(codeLectivo) + ":" + String.valueOf(codeCandidato);
	}
}
