// Stand-in for the data model's entity of table CURSO_INSTITUIC.
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CURSO_INSTITUIC")
public class CursoInstituic extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public CursoInstituicId.Relations id() {
			return new CursoInstituicId.Relations(buildPath("id"));
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public CursoCand.Relations cursoCand() {
			return new CursoCand.Relations(buildPath("cursoCand"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private CursoInstituicId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false)
	private Cursos cursos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false)
	private CursoCand cursoCand;

	public CursoInstituicId getId() {
		return id;
	}

	public void setId(CursoInstituicId id) {
		this.id = id;
	}

	public Cursos getCursos() {
		return cursos;
	}

	public void setCursos(Cursos cursos) {
		this.cursos = cursos;
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	public void setCursoCand(CursoCand cursoCand) {
		this.cursoCand = cursoCand;
	}
}
