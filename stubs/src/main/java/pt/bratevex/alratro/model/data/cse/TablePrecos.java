// Stand-in for the data model's entity of table T_PRECOS.
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_PRECOS")
public class TablePrecos extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEPRECOS() {
			return buildPath("codePrecos");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_PRECOS", nullable = false)
	private Long codePrecos;

	public Long getCodePrecos() {
		return codePrecos;
	}

	public void setCodePrecos(Long codePrecos) {
		this.codePrecos = codePrecos;
	}
}
