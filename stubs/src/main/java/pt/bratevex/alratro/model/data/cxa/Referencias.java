// Stand-in for the data model's entity of table REFERENCIAS.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "REFERENCIAS")
public class Referencias extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String NUMBERREFERENCIA() {
			return buildPath("numberReferencia");
		}

		public String CODEESTADO() {
			return buildPath("codeEstado");
		}

		public String REFERENCIAFMT() {
			return buildPath("referenciaFmt");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "NR_REFERENCIA", nullable = false)
	private Long numberReferencia;

	@Column(name = "CD_ESTADO")
	private String codeEstado;

	@Column(name = "REFERENCIA_FMT")
	private String referenciaFmt;

	public Long getNumberReferencia() {
		return numberReferencia;
	}

	public void setNumberReferencia(Long numberReferencia) {
		this.numberReferencia = numberReferencia;
	}

	public String getCodeEstado() {
		return codeEstado;
	}

	public void setCodeEstado(String codeEstado) {
		this.codeEstado = codeEstado;
	}

	public String getReferenciaFmt() {
		return referenciaFmt;
	}

	public void setReferenciaFmt(String referenciaFmt) {
		this.referenciaFmt = referenciaFmt;
	}
}
