// Stand-in for the data model's entity of the view VWITEMSCC (what each account item still owes).
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "VWITEMSCC")
public class ViewItemsDetail extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public ItemsccId.Relations id() {
			return new ItemsccId.Relations(buildPath("id"));
		}

		public String CODELECTALU() {
			return buildPath("codeLectAlu");
		}

		public String CODETIPOITEM() {
			return buildPath("codeTipoItem");
		}

		public String DESCITEM() {
			return buildPath("descItem");
		}

		public String DESCTIPOITEM() {
			return buildPath("descTipoItem");
		}

		public String IDIFINANCEIRA() {
			return buildPath("idIfinanceira");
		}

		public String ITEMFACTURADO() {
			return buildPath("itemFacturado");
		}

		public String COBRANCACOERCIVA() {
			return buildPath("cobrancaCoerciva");
		}

		public String VLTOTALFALTA() {
			return buildPath("vlTotalFalta");
		}

		public String DATEVENCIMENTO() {
			return buildPath("dateVencimento");
		}

		public Itemscc.Relations itemscc() {
			return new Itemscc.Relations(buildPath("itemscc"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private ItemsccId id;

	@Column(name = "CD_LECT_ALU")
	private String codeLectAlu;

	@Column(name = "CD_TIPO_ITEM")
	private Character codeTipoItem;

	@Column(name = "DS_ITEM")
	private String descItem;

	@Column(name = "DS_TIPO_ITEM")
	private String descTipoItem;

	@Column(name = "ID_IFINANCEIRA")
	private Long idIfinanceira;

	@Column(name = "ITEM_FACTURADO")
	private Character itemFacturado;

	@Column(name = "COBRANCA_COERCIVA")
	private String cobrancaCoerciva;

	@Column(name = "VL_TOTAL_FALTA")
	private BigDecimal vlTotalFalta;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VENCIMENTO")
	private Date dateVencimento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA", insertable = false, updatable = false),
		@JoinColumn(name = "ITEM_CONTA", referencedColumnName = "ITEM_CONTA", insertable = false, updatable = false)
	})
	private Itemscc itemscc;

	public ItemsccId getId() {
		return id;
	}

	public void setId(ItemsccId id) {
		this.id = id;
	}

	public String getCodeLectAlu() {
		return codeLectAlu;
	}

	public void setCodeLectAlu(String codeLectAlu) {
		this.codeLectAlu = codeLectAlu;
	}

	public Character getCodeTipoItem() {
		return codeTipoItem;
	}

	public void setCodeTipoItem(Character codeTipoItem) {
		this.codeTipoItem = codeTipoItem;
	}

	public String getDescItem() {
		return descItem;
	}

	public void setDescItem(String descItem) {
		this.descItem = descItem;
	}

	public String getDescTipoItem() {
		return descTipoItem;
	}

	public void setDescTipoItem(String descTipoItem) {
		this.descTipoItem = descTipoItem;
	}

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}

	public void setIdIfinanceira(Long idIfinanceira) {
		this.idIfinanceira = idIfinanceira;
	}

	public Character getItemFacturado() {
		return itemFacturado;
	}

	public void setItemFacturado(Character itemFacturado) {
		this.itemFacturado = itemFacturado;
	}

	public String getCobrancaCoerciva() {
		return cobrancaCoerciva;
	}

	public void setCobrancaCoerciva(String cobrancaCoerciva) {
		this.cobrancaCoerciva = cobrancaCoerciva;
	}

	public BigDecimal getVlTotalFalta() {
		return vlTotalFalta;
	}

	public void setVlTotalFalta(BigDecimal vlTotalFalta) {
		this.vlTotalFalta = vlTotalFalta;
	}

	public Date getDateVencimento() {
		return dateVencimento;
	}

	public void setDateVencimento(Date dateVencimento) {
		this.dateVencimento = dateVencimento;
	}

	public Itemscc getItemscc() {
		return itemscc;
	}

	public void setItemscc(Itemscc itemscc) {
		this.itemscc = itemscc;
	}
}
