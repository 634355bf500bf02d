// Stand-in for the data model's entity of table ENTIDADE_SIBS.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "ENTIDADE_SIBS")
public class EntidadeSibs extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public EntidadeSibsId.Relations id() {
			return new EntidadeSibsId.Relations(buildPath("id"));
		}

		public String METODOCALC() {
			return buildPath("metodoCalc");
		}

		public String ACTIVA() {
			return buildPath("activa");
		}

		public Ifinanceira.Relations ifinanceira() {
			return new Ifinanceira.Relations(buildPath("ifinanceira"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private EntidadeSibsId id;

	@Column(name = "METODO_CALC")
	private Character metodoCalc;

	@Column(name = "ACTIVA")
	private Character activa;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_IFINANCEIRA", referencedColumnName = "ID_IFINANCEIRA")
	private Ifinanceira ifinanceira;

	public EntidadeSibsId getId() {
		return id;
	}

	public void setId(EntidadeSibsId id) {
		this.id = id;
	}

	public Character getMetodoCalc() {
		return metodoCalc;
	}

	public void setMetodoCalc(Character metodoCalc) {
		this.metodoCalc = metodoCalc;
	}

	public Character getActiva() {
		return activa;
	}

	public void setActiva(Character activa) {
		this.activa = activa;
	}

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
	}

	public void setIfinanceira(Ifinanceira ifinanceira) {
		this.ifinanceira = ifinanceira;
	}
}
