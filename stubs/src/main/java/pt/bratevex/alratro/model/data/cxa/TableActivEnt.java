// Stand-in for the data model's entity of table T_ACTIV_ENT.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_ACTIV_ENT")
public class TableActivEnt extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEACTIVENT() {
			return buildPath("codeActivEnt");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_ACTIV_ENT", nullable = false)
	private Long codeActivEnt;

	public Long getCodeActivEnt() {
		return codeActivEnt;
	}

	public void setCodeActivEnt(Long codeActivEnt) {
		this.codeActivEnt = codeActivEnt;
	}
}
