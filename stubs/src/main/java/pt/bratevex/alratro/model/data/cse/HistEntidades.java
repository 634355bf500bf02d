// Stand-in for the data model's entity of table HIST_ENTIDADES.
package pt.bratevex.alratro.model.data.cse;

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
@Table(name = "HIST_ENTIDADES")
public class HistEntidades extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String PERCPROP() {
			return buildPath("percProp");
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

		public Histalun.Relations histalun() {
			return new Histalun.Relations(buildPath("histalun"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<HistEntidades> getDataSetInstance() {
		return new HibernateDataSet<HistEntidades>(HistEntidades.class);
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "PERC_PROP")
	private BigDecimal percProp;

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
		@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")
	})
	private Histalun histalun;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDAD", referencedColumnName = "CD_ENTIDAD")
	private TableEntidades tableEntidades;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getPercProp() {
		return percProp;
	}

	public void setPercProp(BigDecimal percProp) {
		this.percProp = percProp;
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

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}
}
