// Stand-in for the data model's entity of table T_CONTASCORRENTES.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.alratro.Funcionarios;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "T_CONTASCORRENTES", schema = "CXA")
public class Contascorrentes extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String NUMBERCONTA() {
			return buildPath("numberConta");
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}

		public AlunosId.Relations alunosId() {
			return new AlunosId.Relations(buildPath("alunosId"));
		}

		public CandidatosId.Relations candidatosId() {
			return new CandidatosId.Relations(buildPath("candidatosId"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<Contascorrentes> getDataSetInstance() {
		return new HibernateDataSet<Contascorrentes>(Contascorrentes.class);
	}

	@Id
	@Column(name = "NR_CONTA", nullable = false)
	private Long numberConta;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO", referencedColumnName = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")
	})
	private Alunos alunos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_LECT_CAND", referencedColumnName = "CD_LECTIVO"),
		@JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")
	})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_FUNC", referencedColumnName = "CD_FUNC")
	private Funcionarios funcionarios;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDAD", referencedColumnName = "CD_ENTIDAD")
	private TableEntidades tableEntidades;

	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "codeCurso", column = @Column(name = "CD_CURSO", insertable = false, updatable = false)),
		@AttributeOverride(name = "codeAluno", column = @Column(name = "CD_ALUNO", insertable = false, updatable = false))
	})
	private AlunosId alunosId;

	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "codeLectivo", column = @Column(name = "CD_LECT_CAND", insertable = false, updatable = false)),
		@AttributeOverride(name = "codeCandidato", column = @Column(name = "CD_CANDIDATO", insertable = false, updatable = false))
	})
	private CandidatosId candidatosId;

	public Long getNumberConta() {
		return numberConta;
	}

	public void setNumberConta(Long numberConta) {
		this.numberConta = numberConta;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public AlunosId getAlunosId() {
		return alunosId;
	}

	public CandidatosId getCandidatosId() {
		return candidatosId;
	}
}
