// Stand-in for the data model's entity of table CURSOS.
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CURSOS")
public class Cursos extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String NAMECURSO() {
			return buildPath("nameCurso");
		}

		public TablePrecos.Relations tablePrecos() {
			return new TablePrecos.Relations(buildPath("tablePrecos"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "CD_CURSO", nullable = false)
	private Long codeCurso;

	@Column(name = "NM_CURSO")
	private String nameCurso;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PRECOS", referencedColumnName = "CD_PRECOS")
	private TablePrecos tablePrecos;

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public String getNameCurso() {
		return nameCurso;
	}

	public void setNameCurso(String nameCurso) {
		this.nameCurso = nameCurso;
	}

	public TablePrecos getTablePrecos() {
		return tablePrecos;
	}

	public void setTablePrecos(TablePrecos tablePrecos) {
		this.tablePrecos = tablePrecos;
	}
}
