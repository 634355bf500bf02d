// Stand-in for the data model's entity of table T_INSTITUIC.
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_INSTITUIC")
public class TableInstituic extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}

		public String DESCINSTITUIC() {
			return buildPath("descInstituic");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_INSTITUIC", nullable = false)
	private Long codeInstituic;

	@Column(name = "DS_INSTITUIC")
	private String descInstituic;

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public String getDescInstituic() {
		return descInstituic;
	}

	public void setDescInstituic(String descInstituic) {
		this.descInstituic = descInstituic;
	}
}
