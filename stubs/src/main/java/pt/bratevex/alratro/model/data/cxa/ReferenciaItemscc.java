// Stand-in for the data model's entity of table REFERENCIA_ITEMSCC.
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "REFERENCIA_ITEMSCC")
public class ReferenciaItemscc extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public ReferenciaItemsccId.Relations id() {
			return new ReferenciaItemsccId.Relations(buildPath("id"));
		}

		public Referencias.Relations referencias() {
			return new Referencias.Relations(buildPath("referencias"));
		}

		public Itemscc.Relations itemscc() {
			return new Itemscc.Relations(buildPath("itemscc"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@EmbeddedId
	private ReferenciaItemsccId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NR_REFERENCIA", referencedColumnName = "NR_REFERENCIA", insertable = false, updatable = false)
	private Referencias referencias;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "NR_CONTA", referencedColumnName = "NR_CONTA", insertable = false, updatable = false),
		@JoinColumn(name = "ITEM_CONTA", referencedColumnName = "ITEM_CONTA", insertable = false, updatable = false)
	})
	private Itemscc itemscc;

	public ReferenciaItemsccId getId() {
		return id;
	}

	public void setId(ReferenciaItemsccId id) {
		this.id = id;
	}

	public Referencias getReferencias() {
		return referencias;
	}

	public void setReferencias(Referencias referencias) {
		this.referencias = referencias;
	}

	public Itemscc getItemscc() {
		return itemscc;
	}

	public void setItemscc(Itemscc itemscc) {
		this.itemscc = itemscc;
	}
}
