// Stand-in for the data model's entity of table CANDIDATURA.
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CANDIDATURA")
public class Candidatura extends AbstractBeanRelationsAttributes {

	public static enum Fields {
		ID("id"),
		DATECANDIDATURA("dateCandidatura"),
		CREATEDBYUSER("createdByUser");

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

		public String DATECANDIDATURA() {
			return buildPath("dateCandidatura");
		}

		public String CREATEDBYUSER() {
			return buildPath("createdByUser");
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public CursoCandEdicao.Relations cursoCandEdicao() {
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}

		public WorkflowInstance.Relations workflowInstance() {
			return new WorkflowInstance.Relations(buildPath("workflowInstance"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<Candidatura> getDataSetInstance() {
		return new HibernateDataSet<Candidatura>(Candidatura.class);
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CANDIDATURA")
	private Date dateCandidatura;

	@Column(name = "CREATED_BY_USER")
	private String createdByUser;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CURSO_CAND_EDICAO", referencedColumnName = "ID")
	private CursoCandEdicao cursoCandEdicao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDAD", referencedColumnName = "CD_ENTIDAD")
	private TableEntidades tableEntidades;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_WORKFLOW_INSTANCE", referencedColumnName = "ID")
	private WorkflowInstance workflowInstance;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDateCandidatura() {
		return dateCandidatura;
	}

	public void setDateCandidatura(Date dateCandidatura) {
		this.dateCandidatura = dateCandidatura;
	}

	public String getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public CursoCandEdicao getCursoCandEdicao() {
		return cursoCandEdicao;
	}

	public void setCursoCandEdicao(CursoCandEdicao cursoCandEdicao) {
		this.cursoCandEdicao = cursoCandEdicao;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public void setWorkflowInstance(WorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
	}
}
