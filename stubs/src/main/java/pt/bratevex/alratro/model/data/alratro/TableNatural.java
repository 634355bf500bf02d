// Stand-in for the data model's entity of table T_NATURAL.
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_NATURAL")
public class TableNatural extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODENATURAL() {
			return buildPath("codeNatural");
		}

		public String DESCNATURAL() {
			return buildPath("descNatural");
		}

		public String ISO() {
			return buildPath("iso");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_NATURAL", nullable = false)
	private Long codeNatural;

	@Column(name = "DS_NATURAL")
	private String descNatural;

	@Column(name = "ISO")
	private String iso;

	public Long getCodeNatural() {
		return codeNatural;
	}

	public void setCodeNatural(Long codeNatural) {
		this.codeNatural = codeNatural;
	}

	public String getDescNatural() {
		return descNatural;
	}

	public void setDescNatural(String descNatural) {
		this.descNatural = descNatural;
	}

	public String getIso() {
		return iso;
	}

	public void setIso(String iso) {
		this.iso = iso;
	}
}
