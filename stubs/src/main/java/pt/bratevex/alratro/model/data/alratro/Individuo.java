// Stand-in for the data model's entity of table INDIVIDUO.
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "INDIVIDUO")
public class Individuo extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String IDINDIVIDUO() {
			return buildPath("idIndividuo");
		}

		public String NOME() {
			return buildPath("nome");
		}

		public String NAMECOMPLETO() {
			return buildPath("nameCompleto");
		}

		public String NUMBERCONTRIBUINTE() {
			return buildPath("numberContribuinte");
		}

		public String NIFVALIDO() {
			return buildPath("nifValido");
		}

		public String DESCMORADA() {
			return buildPath("descMorada");
		}

		public String TABLENACIONABYCDPAISMORADAID() {
			return buildPath("tableNacionaByCdPaisMoradaId");
		}

		public TableNaciona.Relations tableNacionaByCdPaisFiscal() {
			return new TableNaciona.Relations(buildPath("tableNacionaByCdPaisFiscal"));
		}

		public TableNaciona.Relations tableNacionaByCdPaisMorada() {
			return new TableNaciona.Relations(buildPath("tableNacionaByCdPaisMorada"));
		}

		public TablePostais.Relations tablePostaisByIndividuoCodPostalFk() {
			return new TablePostais.Relations(buildPath("tablePostaisByIndividuoCodPostalFk"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID_INDIVIDUO", nullable = false)
	private Long idIndividuo;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "NM_COMPLETO")
	private String nameCompleto;

	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	@Column(name = "NIF_VALIDO")
	private Character nifValido;

	@Column(name = "DS_MORADA")
	private String descMorada;

	@Column(name = "CD_PAIS_MORADA", insertable = false, updatable = false)
	private Long tableNacionaByCdPaisMoradaId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PAIS_FISCAL", referencedColumnName = "CD_NACIONA")
	private TableNaciona tableNacionaByCdPaisFiscal;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PAIS_MORADA", referencedColumnName = "CD_NACIONA")
	private TableNaciona tableNacionaByCdPaisMorada;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"),
		@JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")
	})
	private TablePostais tablePostaisByIndividuoCodPostalFk;

	public Long getIdIndividuo() {
		return idIndividuo;
	}

	public void setIdIndividuo(Long idIndividuo) {
		this.idIndividuo = idIndividuo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNameCompleto() {
		return nameCompleto;
	}

	public void setNameCompleto(String nameCompleto) {
		this.nameCompleto = nameCompleto;
	}

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public Character getNifValido() {
		return nifValido;
	}

	public void setNifValido(Character nifValido) {
		this.nifValido = nifValido;
	}

	public String getDescMorada() {
		return descMorada;
	}

	public void setDescMorada(String descMorada) {
		this.descMorada = descMorada;
	}

	public Long getTableNacionaByCdPaisMoradaId() {
		return tableNacionaByCdPaisMoradaId;
	}

	public TableNaciona getTableNacionaByCdPaisFiscal() {
		return tableNacionaByCdPaisFiscal;
	}

	public void setTableNacionaByCdPaisFiscal(TableNaciona tableNacionaByCdPaisFiscal) {
		this.tableNacionaByCdPaisFiscal = tableNacionaByCdPaisFiscal;
	}

	public TableNaciona getTableNacionaByCdPaisMorada() {
		return tableNacionaByCdPaisMorada;
	}

	public void setTableNacionaByCdPaisMorada(TableNaciona tableNacionaByCdPaisMorada) {
		this.tableNacionaByCdPaisMorada = tableNacionaByCdPaisMorada;
	}

	public TablePostais getTablePostaisByIndividuoCodPostalFk() {
		return tablePostaisByIndividuoCodPostalFk;
	}

	public void setTablePostaisByIndividuoCodPostalFk(TablePostais tablePostaisByIndividuoCodPostalFk) {
		this.tablePostaisByIndividuoCodPostalFk = tablePostaisByIndividuoCodPostalFk;
	}
}
