// Stand-in for the data model's entity of table PED_ASSOC_ENTD.
package pt.bratevex.alratro.model.data.cxa;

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

import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "PED_ASSOC_ENTD")
public class PedAssocEntd extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String ACCAOPEDIDO() {
			return buildPath("accaoPedido");
		}

		public String NAMEENTIDADE() {
			return buildPath("nameEntidade");
		}

		public String DESCMORADA() {
			return buildPath("descMorada");
		}

		public String NIF() {
			return buildPath("nif");
		}

		public String NAMECONTACTO() {
			return buildPath("nameContacto");
		}

		public String NUMBERTELEFONE() {
			return buildPath("numberTelefone");
		}

		public String EMAIL() {
			return buildPath("email");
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

		public String IDDOCUMENTO() {
			return buildPath("idDocumento");
		}

		public String DESCJUSTESTADO() {
			return buildPath("descJustEstado");
		}

		public Histalun.Relations histalun() {
			return new Histalun.Relations(buildPath("histalun"));
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableEstPedAssocEntd.Relations tableEstPedAssocEntd() {
			return new TableEstPedAssocEntd.Relations(buildPath("tableEstPedAssocEntd"));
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

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "ACCAO_PEDIDO")
	private String accaoPedido;

	@Column(name = "NM_ENTIDADE")
	private String nameEntidade;

	@Column(name = "DS_MORADA")
	private String descMorada;

	@Column(name = "NIF")
	private String nif;

	@Column(name = "NM_CONTACTO")
	private String nameContacto;

	@Column(name = "NR_TELEFONE")
	private String numberTelefone;

	@Column(name = "EMAIL")
	private String email;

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

	@Column(name = "ID_DOCUMENTO")
	private Long idDocumento;

	@Column(name = "DS_JUST_ESTADO")
	private String descJustEstado;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_LECT_ALU", referencedColumnName = "CD_LECTIVO"),
		@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")
	})
	private Histalun histalun;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_LECT_CAND", referencedColumnName = "CD_LECTIVO"),
		@JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")
	})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_ESTADO", referencedColumnName = "ID")
	private TableEstPedAssocEntd tableEstPedAssocEntd;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA", referencedColumnName = "CD_NACIONA")
	private TableNaciona tableNaciona;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"),
		@JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")
	})
	private TablePostais tablePostais;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccaoPedido() {
		return accaoPedido;
	}

	public void setAccaoPedido(String accaoPedido) {
		this.accaoPedido = accaoPedido;
	}

	public String getNameEntidade() {
		return nameEntidade;
	}

	public void setNameEntidade(String nameEntidade) {
		this.nameEntidade = nameEntidade;
	}

	public String getDescMorada() {
		return descMorada;
	}

	public void setDescMorada(String descMorada) {
		this.descMorada = descMorada;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public String getNameContacto() {
		return nameContacto;
	}

	public void setNameContacto(String nameContacto) {
		this.nameContacto = nameContacto;
	}

	public String getNumberTelefone() {
		return numberTelefone;
	}

	public void setNumberTelefone(String numberTelefone) {
		this.numberTelefone = numberTelefone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public String getDescJustEstado() {
		return descJustEstado;
	}

	public void setDescJustEstado(String descJustEstado) {
		this.descJustEstado = descJustEstado;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public TableEstPedAssocEntd getTableEstPedAssocEntd() {
		return tableEstPedAssocEntd;
	}

	public void setTableEstPedAssocEntd(TableEstPedAssocEntd tableEstPedAssocEntd) {
		this.tableEstPedAssocEntd = tableEstPedAssocEntd;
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

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PEDIDO")
	private Date datePedido;

	/** The association (student's HIST_ENTIDADES or candidate's CAND_ENTIDADE id) a change or delete request is about. */
	@Column(name = "CD_ASSOC")
	private Long codeAssoc;

	public Date getDatePedido() {
		return datePedido;
	}

	public void setDatePedido(Date datePedido) {
		this.datePedido = datePedido;
	}

	public Long getCodeAssoc() {
		return codeAssoc;
	}

	public void setCodeAssoc(Long codeAssoc) {
		this.codeAssoc = codeAssoc;
	}
}
