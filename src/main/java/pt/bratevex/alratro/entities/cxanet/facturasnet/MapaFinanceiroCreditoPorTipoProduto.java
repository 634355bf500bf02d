/*
 * Reports credit note totals by product type and item for administrative staff. `getDados` uses
 * the inherited filter fields to build an Oracle query that converts each credit line and sums it
 * with `group by cube`. The query keeps the per-item rows, one subtotal per product type and one
 * grand total. The rows go to a grid response with a fixed sort and two calculated columns that
 * show subtotal and total rows in bold.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import java.util.Calendar;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Mapa financeiro - crédito por tipo de produto", service = "FacturasService")
@View(target="cxanet/facturacao/MapaFinanceiroCreditoPorTipoProduto.jsp")
@AccessControl(groups="funcionariosAdministrativos")
public class MapaFinanceiroCreditoPorTipoProduto extends AbstractMapaFinanceiro {
	
	/**
	 * Returns the credit summary grid for the current financial institution and date filters.
	 */
	@OnAJAX("dados")
	public IJSONResponse getDados() throws Exception {
		
		ListDataSet<GenericBeanAttributes> creditoPorTipoProduto = null;
		StringBuffer sql = new StringBuffer();

		// `rownum` gives each row a unique value for the list key `ID`.
		sql.append("select rownum id,\n");
		// In the grand-total row both grouping columns are null, so the type is shown as 'Total'.
		sql.append("   	   nvl(ds_tipo_item, 'Total') ds_tipo_produto,\n");
		sql.append("   	   ds_item,\n");
		// The FM mask drops padding and keeps two decimals. For example, 1234.5 gives '1234.50'
		// and 0.5 gives '0.50'.
		sql.append("   	   to_char(total, 'FM9999999990.00') total\n");
		sql.append("from  (select f.ds_tipo_item, ncd.ds_item,\n");
		// Each credit amount is converted using its own currency and credit date before being
		// summed.
		sql.append("   	   		  sum(manu_cxa.converte_moeda_ref(ncd.vl_credito, ncd.cd_moeda, ncd.dt_credito)) total\n");
		sql.append("   		from   vwnota_cred nc, vwnota_cred_det ncd,\n");
		// Maps each invoice line to the product type of its current account item, so that credits
		// can be grouped by type.
		sql.append("   	   	      (select df.id_ifinanceira, df.id_serie, df.nr_factura, df.nr_item, manu_cxa.tipo_itemcc(i.cd_tipo_item) ds_tipo_item\n");
		sql.append("   			   from   facturas f, detalhes_factura df, itemscc i\n");
		sql.append("   			   where  f.id_ifinanceira = df.id_ifinanceira\n");
		sql.append("   			   and    f.id_serie = df.id_serie\n");
		sql.append("   			   and    f.nr_factura = df.nr_factura\n");
		sql.append("   			   and    df.nr_conta = i.nr_conta\n");
		sql.append("   			   and    df.item_conta = i.item_conta) f\n");
		sql.append("   		where  nc.id_ifinanceira = ncd.id_ifinanceira\n");
		sql.append("   		and    nc.id_serie = ncd.id_serie\n");
		sql.append("   		and    nc.nr_nota_cred = ncd.nr_nota_cred\n");
		sql.append("   		and    ncd.id_ifinanceira_fact = f.id_ifinanceira\n");
		sql.append("   		and    ncd.id_serie_fact = f.id_serie\n");
		sql.append("   		and    ncd.nr_factura = f.nr_factura\n");
		sql.append("   		and    ncd.nr_item_fact = f.nr_item\n");
		// Credit notes in state 'A' are left out.
		sql.append("   		and    nc.estado <> 'A'\n");
			
		if (filtroIFinanceira != null) {
			
			sql.append("   		and    nc.id_ifinanceira = " + filtroIFinanceira + "\n");
		}
		
		// 'E' needs both dates. Otherwise `1 = 2` returns no rows. The end date is extended to
		// 23:59:59 so the whole last day is included.
		if ("E".equals(filtroData)) {
			
			if (StringUtils.isNotEmpty(filtroDataInicio) && StringUtils.isNotEmpty(filtroDataFim)) {
				
				sql.append("   	    and    nc.dt_criacao\n");
				sql.append("   		       between to_date('" + filtroDataInicio.replace("'", "''") + "', 'dd/mm/yyyy')\n");
				sql.append("   		           and to_date('" + filtroDataFim.replace("'", "''") + " 23:59:59', 'dd/mm/yyyy hh24:mi:ss')\n");
			}
			else {
				
				sql.append("   	    and    1 = 2\n");
			}
		}
		else {
			
			// Relative periods count back from now: `1M` one month, `3M` three months and `1A` 365
			// days. The result is parsed with the dd/mm/yyyy mask.
			Calendar calendar = Calendar.getInstance();
			
			String data = null;
			
			if ("1M".equals(filtroData)) {
				
				calendar.add(Calendar.MONTH, -1);
				data = DateUtils.simpleDateToString(calendar.getTime());
			}
			else if ("3M".equals(filtroData)) {
				
				calendar.add(Calendar.MONTH, -3);
				data = DateUtils.simpleDateToString(calendar.getTime());
			}
			else if ("1A".equals(filtroData)) {
				
				calendar.add(Calendar.DAY_OF_YEAR, -365);
				data = DateUtils.simpleDateToString(calendar.getTime());
			}
			
			sql.append("   		and nc.dt_criacao between to_date('" + data + "', 'dd/mm/yyyy')\n");
			sql.append("   		                        and sysdate\n");
		}

		// `cube` produces the groupings (type, item), (type), (item) and the grand total (). For
		// example, a type X with items a and b yields rows for X/a, X/b, X alone and the overall
		// total.
		sql.append("   		group by cube(f.ds_tipo_item, ncd.ds_item))\n");
		// Drops the item-only subtotals. It keeps rows that have a type and the single row where
		// both columns are null, which is the grand total.
		sql.append("where (ds_tipo_item is not null or (ds_tipo_item is null and ds_item is null))\n");
		
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		
		creditoPorTipoProduto = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", ds.query().asList(), ds.getAttributesDefinition());

		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(creditoPorTipoProduto);

		String[] fields = new String[] {"ds_tipo_produto", "ds_item", "total"};

		response.setFields(fields);
		
		// The sort by type and then item keeps each type's rows together.
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "ds_tipo_produto"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "ds_item"));
		
		// One instance serves both calculated columns, and `getValue` chooses by the column id. A
		// row with an empty `ds_item` is a type subtotal or the grand total, so its value is
		// wrapped in `<b>`.
		AbstractCalcField calcFields = new AbstractCalcField() {
			
			@Override
			public String getOrderByField() {

				// Returning null gives no order-by field.
				return null;
			}
			
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {

				GenericBeanAttributes r = (GenericBeanAttributes) record;

				if ("tipoProdutoCalc".equals(calcFieldID)) {

					if (StringUtils.isNotEmpty(r.getAttributeAsString("ds_item"))) {

						return r.getAttributeAsString("ds_tipo_produto");
					}
					else {

						return "<b>" + r.getAttributeAsString("ds_tipo_produto") + "</b>";
					}
				}
				else {

					// Any column id other than `tipoProdutoCalc`, which here means `totalCalc`,
					// returns the formatted total.
					if (StringUtils.isNotEmpty(r.getAttributeAsString("ds_item"))) {

						return r.getAttributeAsString("total");
					}
					else {

						return "<b>" + r.getAttributeAsString("total") + "</b>";
					}
				}
			}
		};

		response.addCalculatedField("tipoProdutoCalc", calcFields);
		response.addCalculatedField("totalCalc", calcFields);

		return response;
	}
}
