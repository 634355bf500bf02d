// Stand-in for the data model's entity of the view VW_DADOS_DECLARACOES_IRS (a plain table in the stand-in database).
package pt.bratevex.alratro.model.data.cxa;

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
@Table(name = "VW_DADOS_DECLARACOES_IRS")
public class ViewDadosDeclaracoesIrs extends AbstractBeanRelationsAttributes {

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

		public String NUMBERCONTRIBUINTE() {
			return buildPath("numberContribuinte");
		}

		public String NOMEFACTURA() {
			return buildPath("nomeFactura");
		}

		public String NUMBERCONTRIBUINTEFACTURA() {
			return buildPath("numberContribuinteFactura");
		}

		public String EMAIL() {
			return buildPath("email");
		}

		public Itemscc.Relations itemscc() {
			return new Itemscc.Relations(buildPath("itemscc"));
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

	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	@Column(name = "NOME_FACTURA")
	private String nomeFactura;

	@Column(name = "NR_CONTRIBUINTE_FACTURA")
	private String numberContribuinteFactura;

	@Column(name = "EMAIL")
	private String email;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA"),
		@JoinColumn(name = "ITEM_CONTA", referencedColumnName = "ITEM_CONTA")
	})
	private Itemscc itemscc;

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

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public String getNomeFactura() {
		return nomeFactura;
	}

	public void setNomeFactura(String nomeFactura) {
		this.nomeFactura = nomeFactura;
	}

	public String getNumberContribuinteFactura() {
		return numberContribuinteFactura;
	}

	public void setNumberContribuinteFactura(String numberContribuinteFactura) {
		this.numberContribuinteFactura = numberContribuinteFactura;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Itemscc getItemscc() {
		return itemscc;
	}

	public void setItemscc(Itemscc itemscc) {
		this.itemscc = itemscc;
	}
}
