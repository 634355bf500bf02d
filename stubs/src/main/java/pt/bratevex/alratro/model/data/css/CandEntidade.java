// Stand-in for the data model's entity of table CAND_ENTIDADE.
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CAND_ENTIDADE")
public class CandEntidade extends AbstractBeanRelationsAttributes {

	public static enum Fields {
		ID("id"),
		PERCEMOL("percEmol"),
		DATEINICIO("dateInicio"),
		DATEFIM("dateFim");

		private final String name;

		Fields(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String PERCEMOL() {
			return buildPath("percEmol");
		}

		public String DATEINICIO() {
			return buildPath("dateInicio");
		}

		public String DATEFIM() {
			return buildPath("dateFim");
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<CandEntidade> getDataSetInstance() {
		return new HibernateDataSet<CandEntidade>(CandEntidade.class);
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "PERC_EMOL")
	private BigDecimal percEmol;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"),
		@JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")
	})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDAD", referencedColumnName = "CD_ENTIDAD")
	private TableEntidades tableEntidades;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getPercEmol() {
		return percEmol;
	}

	public void setPercEmol(BigDecimal percEmol) {
		this.percEmol = percEmol;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}
}
