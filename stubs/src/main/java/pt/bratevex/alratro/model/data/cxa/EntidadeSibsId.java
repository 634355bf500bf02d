// Stand-in for the data model's composite key of table ENTIDADE_SIBS.
package pt.bratevex.alratro.model.data.cxa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class EntidadeSibsId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ENTIDADE() {
			return buildPath("entidade");
		}
	}

	@Column(name = "ENTIDADE", nullable = false)
	private Long entidade;

	public EntidadeSibsId() {
	}

	public EntidadeSibsId(Long entidade) {
		this.entidade = entidade;
	}

	public Long getEntidade() {
		return entidade;
	}

	public void setEntidade(Long entidade) {
		this.entidade = entidade;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof EntidadeSibsId))
			return false;
		EntidadeSibsId that = (EntidadeSibsId) other;
		return Objects.equals(entidade, that.entidade);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entidade);
	}

	@Override
	public String toString() {
		return String.valueOf(entidade);
	}
}
