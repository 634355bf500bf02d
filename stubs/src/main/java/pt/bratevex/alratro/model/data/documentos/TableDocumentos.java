// Stand-in for the data model's entity of table DOIS_T_DOCUMENTOS.
package pt.bratevex.alratro.model.data.documentos;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "DOIS_T_DOCUMENTOS")
public class TableDocumentos extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEDOCUMENTO() {
			return buildPath("codeDocumento");
		}

		public String TITULO() {
			return buildPath("titulo");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_DOCUMENTO", nullable = false)
	private Long codeDocumento;

	@Column(name = "TITULO")
	private String titulo;

	public Long getCodeDocumento() {
		return codeDocumento;
	}

	public void setCodeDocumento(Long codeDocumento) {
		this.codeDocumento = codeDocumento;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
}
