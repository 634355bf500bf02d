// Stand-in for the data model's entity of table CANDIDATOS.
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CANDIDATOS")
public class Candidatos extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public CandidatosId.Relations id() {
			return new CandidatosId.Relations(buildPath("id"));
		}

		public String IDCANDIDATO() {
			return buildPath("idCandidato");
		}

		public String CANDIDATURAID() {
			return buildPath("candidaturaId");
		}

		public String RESPASSOCENTD() {
			return buildPath("respAssocEntd");
		}

		public Candidatura.Relations candidatura() {
			return new Candidatura.Relations(buildPath("candidatura"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public Prioridades.Relations prioridades() {
			return new Prioridades.Relations(buildPath("prioridades"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<Candidatos> getDataSetInstance() {
		return new HibernateDataSet<Candidatos>(Candidatos.class);
	}

	@EmbeddedId
	private CandidatosId id;

	@Column(name = "ID_CANDIDATO")
	private Long idCandidato;

	@Column(name = "ID_CANDIDATURA", insertable = false, updatable = false)
	private Long candidaturaId;

	@Column(name = "RESP_ASSOC_ENTD")
	private String respAssocEntd;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CANDIDATURA", referencedColumnName = "ID")
	private Candidatura candidatura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO", referencedColumnName = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PRIORIDADE", referencedColumnName = "ID")
	private Prioridades prioridades;

	public CandidatosId getId() {
		return id;
	}

	public void setId(CandidatosId id) {
		this.id = id;
	}

	public Long getIdCandidato() {
		return idCandidato;
	}

	public void setIdCandidato(Long idCandidato) {
		this.idCandidato = idCandidato;
	}

	public Long getCandidaturaId() {
		return candidaturaId;
	}

	public String getRespAssocEntd() {
		return respAssocEntd;
	}

	public void setRespAssocEntd(String respAssocEntd) {
		this.respAssocEntd = respAssocEntd;
	}

	public Candidatura getCandidatura() {
		return candidatura;
	}

	public void setCandidatura(Candidatura candidatura) {
		this.candidatura = candidatura;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	public Prioridades getPrioridades() {
		return prioridades;
	}

	public void setPrioridades(Prioridades prioridades) {
		this.prioridades = prioridades;
	}
}
