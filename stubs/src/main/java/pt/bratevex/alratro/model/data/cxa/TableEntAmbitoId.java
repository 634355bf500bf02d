// Stand-in for the data model's composite key of table T_ENT_AMBITO.
package pt.bratevex.alratro.model.data.cxa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class TableEntAmbitoId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEENTIDADE() {
			return buildPath("codeEntidade");
		}

		public String AMBITO() {
			return buildPath("ambito");
		}
	}

	@Column(name = "CD_ENTIDADE", nullable = false)
	private Long codeEntidade;

	@Column(name = "AMBITO", nullable = false)
	private Long ambito;

	public TableEntAmbitoId() {
	}

	public TableEntAmbitoId(Long codeEntidade, Long ambito) {
		this.codeEntidade = codeEntidade;
		this.ambito = ambito;
	}

	public Long getCodeEntidade() {
		return codeEntidade;
	}

	public void setCodeEntidade(Long codeEntidade) {
		this.codeEntidade = codeEntidade;
	}

	public Long getAmbito() {
		return ambito;
	}

	public void setAmbito(Long ambito) {
		this.ambito = ambito;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof TableEntAmbitoId))
			return false;
		TableEntAmbitoId that = (TableEntAmbitoId) other;
		return Objects.equals(codeEntidade, that.codeEntidade)
		        && Objects.equals(ambito, that.ambito);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeEntidade, ambito);
	}

	@Override
	public String toString() {
		return String.valueOf(codeEntidade) + ":" + String.valueOf(ambito);
	}
}
