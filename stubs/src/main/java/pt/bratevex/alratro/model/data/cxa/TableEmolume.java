// Stand-in for the data model's entity of table T_EMOLUME.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_EMOLUME")
public class TableEmolume extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEEMOLUME() {
			return buildPath("codeEmolume");
		}

		public String DESCEMOLUME() {
			return buildPath("descEmolume");
		}

		public String CODEPUBLICO() {
			return buildPath("codePublico");
		}

		public String ACTIVO() {
			return buildPath("activo");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_EMOLUME", nullable = false)
	private Long codeEmolume;

	@Column(name = "DS_EMOLUME")
	private String descEmolume;

	@Column(name = "CD_PUBLICO")
	private Character codePublico;

	@Column(name = "ACTIVO")
	private Character activo;

	public Long getCodeEmolume() {
		return codeEmolume;
	}

	public void setCodeEmolume(Long codeEmolume) {
		this.codeEmolume = codeEmolume;
	}

	public String getDescEmolume() {
		return descEmolume;
	}

	public void setDescEmolume(String descEmolume) {
		this.descEmolume = descEmolume;
	}

	public Character getCodePublico() {
		return codePublico;
	}

	public void setCodePublico(Character codePublico) {
		this.codePublico = codePublico;
	}

	public Character getActivo() {
		return activo;
	}

	public void setActivo(Character activo) {
		this.activo = activo;
	}
}
