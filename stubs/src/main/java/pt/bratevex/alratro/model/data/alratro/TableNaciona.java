// Stand-in for the data model's entity of table T_NACIONA.
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_NACIONA")
public class TableNaciona extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODENACIONA() {
			return buildPath("codeNaciona");
		}

		public String DESCNACIONA() {
			return buildPath("descNaciona");
		}

		public String DESCPAIS() {
			return buildPath("descPais");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_NACIONA", nullable = false)
	private Long codeNaciona;

	@Column(name = "DS_NACIONA")
	private String descNaciona;

	@Column(name = "DS_PAIS")
	private String descPais;

	public Long getCodeNaciona() {
		return codeNaciona;
	}

	public void setCodeNaciona(Long codeNaciona) {
		this.codeNaciona = codeNaciona;
	}

	public String getDescNaciona() {
		return descNaciona;
	}

	public void setDescNaciona(String descNaciona) {
		this.descNaciona = descNaciona;
	}

	public String getDescPais() {
		return descPais;
	}

	public void setDescPais(String descPais) {
		this.descPais = descPais;
	}
}
