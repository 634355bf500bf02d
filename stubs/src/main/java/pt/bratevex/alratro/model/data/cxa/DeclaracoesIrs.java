// Stand-in for the data model's entity of table DECLARACOES_IRS.
package pt.bratevex.alratro.model.data.cxa;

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

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "DECLARACOES_IRS")
public class DeclaracoesIrs extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String ANOCIVIL() {
			return buildPath("anoCivil");
		}

		public String DATECRIACAO() {
			return buildPath("dateCriacao");
		}

		public String EMAIL() {
			return buildPath("email");
		}

		public String ESTADO() {
			return buildPath("estado");
		}

		public String IDDOCUMENTO() {
			return buildPath("idDocumento");
		}

		public String NAMESUJEITOPASSIVO() {
			return buildPath("nameSujeitoPassivo");
		}

		public String NUMBERCONTRIBUINTECONTA() {
			return buildPath("numberContribuinteConta");
		}

		public String NUMBERCONTRIBUINTEDOCUMENTO() {
			return buildPath("numberContribuinteDocumento");
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "ANO_CIVIL")
	private Long anoCivil;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CRIACAO")
	private Date dateCriacao;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "ESTADO")
	private String estado;

	@Column(name = "ID_DOCUMENTO")
	private Long idDocumento;

	@Column(name = "NM_SUJEITO_PASSIVO")
	private String nameSujeitoPassivo;

	@Column(name = "NR_CONTRIBUINTE_CONTA")
	private String numberContribuinteConta;

	@Column(name = "NR_CONTRIBUINTE_DOCUMENTO")
	private String numberContribuinteDocumento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA")
	private Contascorrentes contascorrentes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAnoCivil() {
		return anoCivil;
	}

	public void setAnoCivil(Long anoCivil) {
		this.anoCivil = anoCivil;
	}

	public Date getDateCriacao() {
		return dateCriacao;
	}

	public void setDateCriacao(Date dateCriacao) {
		this.dateCriacao = dateCriacao;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public String getNameSujeitoPassivo() {
		return nameSujeitoPassivo;
	}

	public void setNameSujeitoPassivo(String nameSujeitoPassivo) {
		this.nameSujeitoPassivo = nameSujeitoPassivo;
	}

	public String getNumberContribuinteConta() {
		return numberContribuinteConta;
	}

	public void setNumberContribuinteConta(String numberContribuinteConta) {
		this.numberContribuinteConta = numberContribuinteConta;
	}

	public String getNumberContribuinteDocumento() {
		return numberContribuinteDocumento;
	}

	public void setNumberContribuinteDocumento(String numberContribuinteDocumento) {
		this.numberContribuinteDocumento = numberContribuinteDocumento;
	}

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public void setContascorrentes(Contascorrentes contascorrentes) {
		this.contascorrentes = contascorrentes;
	}
}
