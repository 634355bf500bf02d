// Stand-in for the data model's entity of table PLANO_PAGTO_ITEM.
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;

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
@Table(name = "PLANO_PAGTO_ITEM")
public class PlanoPagtoItem extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String VALOR() {
			return buildPath("valor");
		}

		public PlanoPagto.Relations planoPagto() {
			return new PlanoPagto.Relations(buildPath("planoPagto"));
		}

		public PlanoPagtoPrest.Relations planoPagtoPrest() {
			return new PlanoPagtoPrest.Relations(buildPath("planoPagtoPrest"));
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

	@Column(name = "VALOR")
	private BigDecimal valor;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PLANO_PAGTO", referencedColumnName = "ID")
	private PlanoPagto planoPagto;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PPAGTO_PREST", referencedColumnName = "ID")
	private PlanoPagtoPrest planoPagtoPrest;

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

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public PlanoPagto getPlanoPagto() {
		return planoPagto;
	}

	public void setPlanoPagto(PlanoPagto planoPagto) {
		this.planoPagto = planoPagto;
	}

	public PlanoPagtoPrest getPlanoPagtoPrest() {
		return planoPagtoPrest;
	}

	public void setPlanoPagtoPrest(PlanoPagtoPrest planoPagtoPrest) {
		this.planoPagtoPrest = planoPagtoPrest;
	}

	public Itemscc getItemscc() {
		return itemscc;
	}

	public void setItemscc(Itemscc itemscc) {
		this.itemscc = itemscc;
	}
}
