// Stand-in for the data model's entity of table T_TIPPAG.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_TIPPAG")
public class TableTippag extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODETIPPAG() {
			return buildPath("codeTippag");
		}

		public String DESCTIPPAG() {
			return buildPath("descTippag");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_TIPPAG", nullable = false)
	private Long codeTippag;

	@Column(name = "DS_TIPPAG")
	private String descTippag;

	public Long getCodeTippag() {
		return codeTippag;
	}

	public void setCodeTippag(Long codeTippag) {
		this.codeTippag = codeTippag;
	}

	public String getDescTippag() {
		return descTippag;
	}

	public void setDescTippag(String descTippag) {
		this.descTippag = descTippag;
	}
}
