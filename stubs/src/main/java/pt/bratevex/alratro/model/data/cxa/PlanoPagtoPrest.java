// Stand-in for the data model's entity of table PLANO_PAGTO_PREST.
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;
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

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "PLANO_PAGTO_PREST")
public class PlanoPagtoPrest extends AbstractBeanRelationsAttributes {

	public static enum Fields {
		ID("id"),
		NUMBERPRESTACAO("numberPrestacao"),
		VLPRESTACAO("vlPrestacao"),
		DATEVENCIMENTO("dateVencimento"),
		LIQUIDADA("liquidada");

		private final String name;

		Fields(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public String NUMBERPRESTACAO() {
			return buildPath("numberPrestacao");
		}

		public String VLPRESTACAO() {
			return buildPath("vlPrestacao");
		}

		public String DATEVENCIMENTO() {
			return buildPath("dateVencimento");
		}

		public String LIQUIDADA() {
			return buildPath("liquidada");
		}

		public PlanoPagto.Relations planoPagto() {
			return new PlanoPagto.Relations(buildPath("planoPagto"));
		}

		public TableMoedas.Relations tableMoedas() {
			return new TableMoedas.Relations(buildPath("tableMoedas"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<PlanoPagtoPrest> getDataSetInstance() {
		return new HibernateDataSet<PlanoPagtoPrest>(PlanoPagtoPrest.class);
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@Column(name = "NR_PRESTACAO")
	private Long numberPrestacao;

	@Column(name = "VL_PRESTACAO")
	private BigDecimal vlPrestacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VENCIMENTO")
	private Date dateVencimento;

	@Column(name = "LIQUIDADA")
	private Character liquidada;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PLANO_PAGTO", referencedColumnName = "ID")
	private PlanoPagto planoPagto;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA", referencedColumnName = "CD_MOEDA")
	private TableMoedas tableMoedas;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNumberPrestacao() {
		return numberPrestacao;
	}

	public void setNumberPrestacao(Long numberPrestacao) {
		this.numberPrestacao = numberPrestacao;
	}

	public BigDecimal getVlPrestacao() {
		return vlPrestacao;
	}

	public void setVlPrestacao(BigDecimal vlPrestacao) {
		this.vlPrestacao = vlPrestacao;
	}

	public Date getDateVencimento() {
		return dateVencimento;
	}

	public void setDateVencimento(Date dateVencimento) {
		this.dateVencimento = dateVencimento;
	}

	public Character getLiquidada() {
		return liquidada;
	}

	public void setLiquidada(Character liquidada) {
		this.liquidada = liquidada;
	}

	public PlanoPagto getPlanoPagto() {
		return planoPagto;
	}

	public void setPlanoPagto(PlanoPagto planoPagto) {
		this.planoPagto = planoPagto;
	}

	public TableMoedas getTableMoedas() {
		return tableMoedas;
	}

	public void setTableMoedas(TableMoedas tableMoedas) {
		this.tableMoedas = tableMoedas;
	}

	/** The columns the instalments' query of the plan rules projects, by their SQL names: the instalment's financial institution (of the
	 *  items it pays), its debt and its MB reference in force. */
	private static final java.util.Map<String, String> PROJECTED = java.util.Map.of(
	        "ID_IFINANCEIRA", "SELECT MAX(I.ID_IFINANCEIRA) FROM PLANO_PAGTO_ITEM P, ITEMSCC I WHERE P.ID_PPAGTO_PREST = ? AND I.NR_CONTA = P.NR_CONTA AND I.ITEM_CONTA = P.ITEM_CONTA",
	        "VALOR_DIVIDA", "SELECT CASE WHEN LIQUIDADA = 'S' THEN 0 ELSE VL_PRESTACAO END FROM PLANO_PAGTO_PREST WHERE ID = ?",
	        "REF_MB", "SELECT MAX(REFERENCIA_FMT) FROM REFERENCIAS WHERE ID_PPAGTO_PREST = ? AND CD_ESTADO <> 'R'");

	@Override
	protected Object getAttributeNoGraphNavigation(String attributeName) throws Exception {
		if (!PROJECTED.containsKey(attributeName))
			return super.getAttributeNoGraphNavigation(attributeName);
		return pt.bratevex.dif.model.hibernate.HibernateUtil.getSession().createSQLQuery(PROJECTED.get(attributeName)).setParameter(0, id).uniqueResult();
	}
}
