// Stand-in for the data model's entity of table T_ENTIDADES.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_ENTIDADES")
public class TableEntidades extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String CODEENTIDAD() {
			return buildPath("codeEntidad");
		}

		public String NAMEENTIDAD() {
			return buildPath("nameEntidad");
		}

		public String DESCMORADA() {
			return buildPath("descMorada");
		}

		public String NUMBERCONTRIB() {
			return buildPath("numberContrib");
		}

		public String NAMECONTACTO() {
			return buildPath("nameContacto");
		}

		public String NUMBERTELEF() {
			return buildPath("numberTelef");
		}

		public String DESCEMAIL() {
			return buildPath("descEmail");
		}

		public String PROTEGIDO() {
			return buildPath("protegido");
		}

		public String TIPO() {
			return buildPath("tipo");
		}

		public String TIPOCOLETIVA() {
			return buildPath("tipoColetiva");
		}

		public TableActivEnt.Relations tableActivEnt() {
			return new TableActivEnt.Relations(buildPath("tableActivEnt"));
		}

		public TableNaciona.Relations tableNaciona() {
			return new TableNaciona.Relations(buildPath("tableNaciona"));
		}

		public TablePostais.Relations tablePostais() {
			return new TablePostais.Relations(buildPath("tablePostais"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<TableEntidades> getDataSetInstance() {
		return new HibernateDataSet<TableEntidades>(TableEntidades.class);
	}

	@Id
	@Column(name = "CD_ENTIDAD", nullable = false)
	private Long codeEntidad;

	@Column(name = "NM_ENTIDAD")
	private String nameEntidad;

	@Column(name = "DS_MORADA")
	private String descMorada;

	@Column(name = "NR_CONTRIB")
	private String numberContrib;

	@Column(name = "NM_CONTACTO")
	private String nameContacto;

	@Column(name = "NR_TELEF")
	private String numberTelef;

	@Column(name = "DS_EMAIL")
	private String descEmail;

	@Column(name = "PROTEGIDO")
	private Character protegido;

	@Column(name = "TIPO")
	private Character tipo;

	@Column(name = "TIPO_COLETIVA")
	private Character tipoColetiva;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ACTIV_ENT", referencedColumnName = "CD_ACTIV_ENT")
	private TableActivEnt tableActivEnt;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA", referencedColumnName = "CD_NACIONA")
	private TableNaciona tableNaciona;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"),
		@JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")
	})
	private TablePostais tablePostais;

	public Long getCodeEntidad() {
		return codeEntidad;
	}

	public void setCodeEntidad(Long codeEntidad) {
		this.codeEntidad = codeEntidad;
	}

	public String getNameEntidad() {
		return nameEntidad;
	}

	public void setNameEntidad(String nameEntidad) {
		this.nameEntidad = nameEntidad;
	}

	public String getDescMorada() {
		return descMorada;
	}

	public void setDescMorada(String descMorada) {
		this.descMorada = descMorada;
	}

	public String getNumberContrib() {
		return numberContrib;
	}

	public void setNumberContrib(String numberContrib) {
		this.numberContrib = numberContrib;
	}

	public String getNameContacto() {
		return nameContacto;
	}

	public void setNameContacto(String nameContacto) {
		this.nameContacto = nameContacto;
	}

	public String getNumberTelef() {
		return numberTelef;
	}

	public void setNumberTelef(String numberTelef) {
		this.numberTelef = numberTelef;
	}

	public String getDescEmail() {
		return descEmail;
	}

	public void setDescEmail(String descEmail) {
		this.descEmail = descEmail;
	}

	public Character getProtegido() {
		return protegido;
	}

	public void setProtegido(Character protegido) {
		this.protegido = protegido;
	}

	public Character getTipo() {
		return tipo;
	}

	public void setTipo(Character tipo) {
		this.tipo = tipo;
	}

	public Character getTipoColetiva() {
		return tipoColetiva;
	}

	public void setTipoColetiva(Character tipoColetiva) {
		this.tipoColetiva = tipoColetiva;
	}

	public TableActivEnt getTableActivEnt() {
		return tableActivEnt;
	}

	public void setTableActivEnt(TableActivEnt tableActivEnt) {
		this.tableActivEnt = tableActivEnt;
	}

	public TableNaciona getTableNaciona() {
		return tableNaciona;
	}

	public void setTableNaciona(TableNaciona tableNaciona) {
		this.tableNaciona = tableNaciona;
	}

	public TablePostais getTablePostais() {
		return tablePostais;
	}

	public void setTablePostais(TablePostais tablePostais) {
		this.tablePostais = tablePostais;
	}
}
