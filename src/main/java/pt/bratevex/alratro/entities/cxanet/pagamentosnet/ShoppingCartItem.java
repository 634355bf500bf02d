/*
 * Holds one payable account item for the payments cart as a bean whose attributes are read by
 * property name. An item is built either from just an id or from a ViewItemsDetail row. In the
 * second case it copies the row's values and, when one exists, the formatted reference of its
 * first linked reference record. Reads by name go through Commons BeanUtils getters, so each
 * attribute exposed this way needs a public getter.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;

import pt.bratevex.dif.model.utils.AbstractBeanAttributesFromPOJO;
import pt.bratevex.alratro.model.data.cxa.Referencias;
import pt.bratevex.alratro.model.data.cxa.ViewItemsDetail;
import pt.bratevex.utils.common.IBeanAttributesDefinition;
import pt.bratevex.utils.common.StringUtils;

public class ShoppingCartItem extends AbstractBeanAttributesFromPOJO {

	/**
	 * These property-name constants match the getters below and can be used as keys for lookups by
	 * name. For example, Fields.VLTOTALFALTA reads through getVlTotalFalta.
	 */
	public static class Fields {
		public static final String	COBRANCACOERCIVA	= "cobrancaCoerciva";
		public static final String	CODETIPOITEM		= "codeTipoItem";
		public static final String	DATEVENCIMENTO		= "dateVencimento";
		public static final String	DESCITEM			= "descItem";
		public static final String	DESCTIPOITEM		= "descTipoItem";
		public static final String	ID					= "id";
		public static final String	IDIFINCANCEIRA		= "idIfinanceira";
		public static final String	ITEMFACTURADO		= "itemFacturado";
		public static final String	VLTOTALFALTA		= "vlTotalFalta";
	}

	/**
	 * businessId keeps the account item number as a Long, while id holds the same number as text.
	 */
	private Long		businessId;
	private String		cobrancaCoerciva;
	private String		codeLectAlu;
	private Character	codeTipoItem;
	private Date		dateFimPag;
	private Date		dateVencimento;
	private String		descItem, descTipoItem;

	private String		id;
	private Long		idIfinanceira;

	private Character	itemFacturado;
	private String		referencia;
	private BigDecimal	vlTotalFalta;

	/**
	 * Only the id is set; every other field starts null until a setter runs.
	 */
	public ShoppingCartItem(String id) {
		this.id = id;
	}

	public ShoppingCartItem(ViewItemsDetail item) {

		this.codeLectAlu = item.getCodeLectAlu();
		this.codeTipoItem = item.getCodeTipoItem();
		this.descItem = item.getDescItem();
		// The item number is stored twice: as text in id (1234 becomes "1234") and as the Long
		// businessId.
		this.id = item.getId().getItemConta() + "";
		this.businessId = item.getId().getItemConta();
		this.idIfinanceira = item.getIdIfinanceira();
		this.itemFacturado = item.getItemFacturado();
		// The value is copied directly, so unlike setCobrancaCoerciva an empty value is kept as
		// is.
		this.cobrancaCoerciva = item.getCobrancaCoerciva();
		this.vlTotalFalta = item.getVlTotalFalta();
		this.dateVencimento = item.getDateVencimento();

		// Only the first reference yielded by the iterator is considered. When there are no
		// references, or the first one is in the excluded state, referencia stays null.
		if (item.getItemscc().getReferenciaItemsccs().iterator().hasNext()) {
			Referencias referenciaMB = item.getItemscc().getReferenciaItemsccs().iterator().next().getReferencias();
			// References in state "R" are not shown
			if (!"R".equalsIgnoreCase(referenciaMB.getCodeEstado())) {
				this.referencia = referenciaMB.getReferenciaFmt();
			}
		}
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {

	}

	@Override
	public void setAttributeFromString(String attributeName, String attributeValue) {

	}

	@Override
	protected Object getAttributeNoGraphNavigation(String attributeName) {
		// BeanUtils.getProperty returns the property converted to a String, so a BigDecimal such
		// as vlTotalFalta comes back as its text form. A missing or failing getter prints the
		// stack trace and yields null.
		String result = null;
		try {
			result = BeanUtils.getProperty(this, attributeName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return result;
	}

	public Long getBusinessId() {
		return this.businessId;
	}

	public String getCobrancaCoerciva() {
		return this.cobrancaCoerciva;
	}

	public String getCodeLectAlu() {
		return this.codeLectAlu;
	}

	public Character getCodeTipoItem() {
		return this.codeTipoItem;
	}

	/**
	 * dateFimPag and descTipoItem are set only through their setters; neither constructor fills
	 * them.
	 */
	public Date getDateFimPag() {
		return this.dateFimPag;
	}

	public Date getDateVencimento() {
		return this.dateVencimento;
	}

	@Override
	public IBeanAttributesDefinition getDefinitions() {
		return null;
	}

	public String getDescItem() {
		return this.descItem;
	}

	public String getDescTipoItem() {
		return this.descTipoItem;
	}

	public String getId() {
		return this.id;
	}

	public Long getIdIfinanceira() {
		return this.idIfinanceira;
	}

	public Character getItemFacturado() {
		return this.itemFacturado;
	}

	public String getReferencia() {
		return this.referencia;
	}

	public BigDecimal getVlTotalFalta() {
		return this.vlTotalFalta;
	}

	public void setBusinessId(Long businessId) {
		this.businessId = businessId;
	}

	/**
	 * Empty or null input is stored as "N", so after this setter runs the field is neither null
	 * nor empty.
	 */
	public void setCobrancaCoerciva(String cobrancaCoerciva) {
		if (StringUtils.isNotEmpty(cobrancaCoerciva)) {
			this.cobrancaCoerciva = cobrancaCoerciva;
		} else {
			this.cobrancaCoerciva = "N";
		}
	}

	public void setCodeLectAlu(String codeLectAlu) {
		this.codeLectAlu = codeLectAlu;
	}

	public void setCodeTipoItem(Character codeTipoItem) {
		this.codeTipoItem = codeTipoItem;
	}

	public void setDateFimPag(Date dateFimPag) {
		this.dateFimPag = dateFimPag;
	}

	public void setDateVencimento(Date dateVencimento) {
		this.dateVencimento = dateVencimento;
	}

	public void setDescItem(String descItem) {
		this.descItem = descItem;
	}

	public void setDescTipoItem(String descTipoItem) {
		this.descTipoItem = descTipoItem;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdIfinanceira(Long idIfinanceira) {
		this.idIfinanceira = idIfinanceira;
	}

	public void setItemFacturado(Character itemFacturado) {
		this.itemFacturado = itemFacturado;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public void setVlTotalFalta(BigDecimal vlTotalFalta) {
		this.vlTotalFalta = vlTotalFalta;
	}

}
