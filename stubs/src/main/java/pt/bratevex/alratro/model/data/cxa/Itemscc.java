// Stand-in for the data model's entity of table ITEMSCC.
package pt.bratevex.alratro.model.data.cxa;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "ITEMSCC")
public class Itemscc extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public ItemsccId.Relations id() {
			return new ItemsccId.Relations(buildPath("id"));
		}

		public String DESCITEM() {
			return buildPath("descItem");
		}

		public TableMoedas.Relations tableMoedas() {
			return new TableMoedas.Relations(buildPath("tableMoedas"));
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}

		public PlanoPagtoItem.Relations planoPagtoItems() {
			return new PlanoPagtoItem.Relations(buildPath("planoPagtoItems"));
		}

		public ReferenciaItemscc.Relations referenciaItemsccs() {
			return new ReferenciaItemscc.Relations(buildPath("referenciaItemsccs"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private ItemsccId id;

	@Column(name = "DS_ITEM")
	private String descItem;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA", referencedColumnName = "CD_MOEDA")
	private TableMoedas tableMoedas;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA", insertable = false, updatable = false)
	private Contascorrentes contascorrentes;

	@OneToMany(mappedBy = "itemscc")
	private Set<PlanoPagtoItem> planoPagtoItems = new HashSet<PlanoPagtoItem>();

	@OneToMany(mappedBy = "itemscc")
	private Set<ReferenciaItemscc> referenciaItemsccs = new HashSet<ReferenciaItemscc>();

	public ItemsccId getId() {
		return id;
	}

	public void setId(ItemsccId id) {
		this.id = id;
	}

	public String getDescItem() {
		return descItem;
	}

	public void setDescItem(String descItem) {
		this.descItem = descItem;
	}

	public TableMoedas getTableMoedas() {
		return tableMoedas;
	}

	public void setTableMoedas(TableMoedas tableMoedas) {
		this.tableMoedas = tableMoedas;
	}

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public void setContascorrentes(Contascorrentes contascorrentes) {
		this.contascorrentes = contascorrentes;
	}

	public Set<PlanoPagtoItem> getPlanoPagtoItems() {
		return planoPagtoItems;
	}

	public void setPlanoPagtoItems(Set<PlanoPagtoItem> planoPagtoItems) {
		this.planoPagtoItems = planoPagtoItems;
	}

	public Set<ReferenciaItemscc> getReferenciaItemsccs() {
		return referenciaItemsccs;
	}

	public void setReferenciaItemsccs(Set<ReferenciaItemscc> referenciaItemsccs) {
		this.referenciaItemsccs = referenciaItemsccs;
	}
}
