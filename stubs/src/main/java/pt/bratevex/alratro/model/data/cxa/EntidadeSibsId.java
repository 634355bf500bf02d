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

		public String IDIFINANCEIRA() {
			return buildPath("idIfinanceira");
		}
	}

	@Column(name = "ENTIDADE", nullable = false)
	private Long entidade;

	@Column(name = "ID_IFINANCEIRA", nullable = false)
	private Long idIfinanceira;

	public EntidadeSibsId() {
	}

	public EntidadeSibsId(Long entidade, Long idIfinanceira) {
		this.entidade = entidade;
		this.idIfinanceira = idIfinanceira;
	}

	public Long getEntidade() {
		return entidade;
	}

	public void setEntidade(Long entidade) {
		this.entidade = entidade;
	}

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}

	public void setIdIfinanceira(Long idIfinanceira) {
		this.idIfinanceira = idIfinanceira;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof EntidadeSibsId))
			return false;
		EntidadeSibsId that = (EntidadeSibsId) other;
		return Objects.equals(entidade, that.entidade)
		        && Objects.equals(idIfinanceira, that.idIfinanceira);
	}

	@Override
	public int hashCode() {
		return Objects.hash(entidade, idIfinanceira);
	}

	@Override
	public String toString() {
		return entidade + ":" + idIfinanceira;
	}
}
