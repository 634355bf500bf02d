// Stand-in for the data model's entity of table PRIORIDADES.
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.cse.CursoInstituic;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "PRIORIDADES")
public class Prioridades extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC")
	})
	private CursoInstituic cursoInstituic;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}
}
