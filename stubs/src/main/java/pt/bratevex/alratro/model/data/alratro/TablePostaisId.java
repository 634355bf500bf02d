// Stand-in for the data model's composite key of table T_POSTAIS.
package pt.bratevex.alratro.model.data.alratro;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class TablePostaisId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEPOSTAL() {
			return buildPath("codePostal");
		}

		public String CODESUBCOD() {
			return buildPath("codeSubcod");
		}
	}

	@Column(name = "CD_POSTAL", nullable = false)
	private Long codePostal;

	@Column(name = "CD_SUBCOD", nullable = false)
	private Long codeSubcod;

	public TablePostaisId() {
	}

	public TablePostaisId(Long codePostal, Long codeSubcod) {
		this.codePostal = codePostal;
		this.codeSubcod = codeSubcod;
	}

	public Long getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(Long codePostal) {
		this.codePostal = codePostal;
	}

	public Long getCodeSubcod() {
		return codeSubcod;
	}

	public void setCodeSubcod(Long codeSubcod) {
		this.codeSubcod = codeSubcod;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof TablePostaisId))
			return false;
		TablePostaisId that = (TablePostaisId) other;
		return Objects.equals(codePostal, that.codePostal)
		        && Objects.equals(codeSubcod, that.codeSubcod);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codePostal, codeSubcod);
	}

	@Override
	public String toString() {
		return String.valueOf(codePostal) + ":" + String.valueOf(codeSubcod);
	}
}
