// Stand-in for the data model's composite key of an account item (table ITEMSCC and view VWITEMSCC).
package pt.bratevex.alratro.model.data.cxa;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Embeddable
public class ItemsccId implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String NUMBERCONTA() {
			return buildPath("numberConta");
		}

		public String ITEMCONTA() {
			return buildPath("itemConta");
		}
	}

	@Column(name = "NR_CONTA", nullable = false)
	private Long numberConta;

	@Column(name = "ITEM_CONTA", nullable = false)
	private Long itemConta;

	public ItemsccId() {
	}

	public ItemsccId(Long numberConta, Long itemConta) {
		this.numberConta = numberConta;
		this.itemConta = itemConta;
	}

	public Long getNumberConta() {
		return numberConta;
	}

	public void setNumberConta(Long numberConta) {
		this.numberConta = numberConta;
	}

	public Long getItemConta() {
		return itemConta;
	}

	public void setItemConta(Long itemConta) {
		this.itemConta = itemConta;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (!(other instanceof ItemsccId))
			return false;
		ItemsccId that = (ItemsccId) other;
		return Objects.equals(numberConta, that.numberConta)
		        && Objects.equals(itemConta, that.itemConta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(numberConta, itemConta);
	}

	@Override
	public String toString() {
		return String.valueOf(numberConta) + ":" + String.valueOf(itemConta);
	}
}
