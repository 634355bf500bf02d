// Stand-in for the data model's entity of table IFINANCEIRA.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.alratro.TableNatural;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "IFINANCEIRA")
public class Ifinanceira extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String IDIFINANCEIRA() {
			return buildPath("idIfinanceira");
		}

		public String NOME() {
			return buildPath("nome");
		}

		public String ABREVIATURA() {
			return buildPath("abreviatura");
		}

		public String ACTIVA() {
			return buildPath("activa");
		}

		public String NUMBERCONTRIBUINTE() {
			return buildPath("numberContribuinte");
		}

		public String MORADA() {
			return buildPath("morada");
		}

		public String TELEFONE() {
			return buildPath("telefone");
		}

		public String FAX() {
			return buildPath("fax");
		}

		public String EMAIL() {
			return buildPath("email");
		}

		public TableNatural.Relations tableNatural() {
			return new TableNatural.Relations(buildPath("tableNatural"));
		}

		public TablePostais.Relations tablePostais() {
			return new TablePostais.Relations(buildPath("tablePostais"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID_IFINANCEIRA", nullable = false)
	private Long idIfinanceira;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "ABREVIATURA")
	private String abreviatura;

	@Column(name = "ACTIVA")
	private Character activa;

	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	@Column(name = "MORADA")
	private String morada;

	@Column(name = "TELEFONE")
	private String telefone;

	@Column(name = "FAX")
	private String fax;

	@Column(name = "EMAIL")
	private String email;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NATURAL", referencedColumnName = "CD_NATURAL")
	private TableNatural tableNatural;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"),
		@JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")
	})
	private TablePostais tablePostais;

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}

	public void setIdIfinanceira(Long idIfinanceira) {
		this.idIfinanceira = idIfinanceira;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getAbreviatura() {
		return abreviatura;
	}

	public void setAbreviatura(String abreviatura) {
		this.abreviatura = abreviatura;
	}

	public Character getActiva() {
		return activa;
	}

	public void setActiva(Character activa) {
		this.activa = activa;
	}

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public String getMorada() {
		return morada;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public TableNatural getTableNatural() {
		return tableNatural;
	}

	public void setTableNatural(TableNatural tableNatural) {
		this.tableNatural = tableNatural;
	}

	public TablePostais getTablePostais() {
		return tablePostais;
	}

	public void setTablePostais(TablePostais tablePostais) {
		this.tablePostais = tablePostais;
	}
}
