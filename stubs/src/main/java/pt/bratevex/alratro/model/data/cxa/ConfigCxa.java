// Stand-in for the data model's entity of table CONFIG_CXA: the accounts area's settings (one row).
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "CONFIG_CXA")
public class ConfigCxa extends AbstractBeanRelationsAttributes {

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	/** "S": items must be paid in the order they fall due. */
	@Column(name = "OBRIG_PAGTO_ORDEM_CRONO")
	private String obrigPagtoOrdemCrono;

	/** The item types (comma separated) the order applies to. */
	@Column(name = "OBRIG_PAGTO_TIPO_ITEM")
	private String obrigPagtoTipoItem;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA_EUR", referencedColumnName = "CD_MOEDA")
	private TableMoedas tableMoedasByCdMoedaEur;

	public String getObrigPagtoOrdemCrono() {
		return obrigPagtoOrdemCrono;
	}

	public String getObrigPagtoTipoItem() {
		return obrigPagtoTipoItem;
	}

	public TableMoedas getTableMoedasByCdMoedaEur() {
		return tableMoedasByCdMoedaEur;
	}
}
