/*
 * Builds an Oracle query that sums receipt-line amounts by the item type and item of the invoice
 * details they join to, and returns the rows as a JSON grid with bold subtotal and Total rows. The
 * period filter limits the receipt-line subquery while filtroIFinanceira restricts the invoice
 * view in the outer join, so each is appended at its own point in the SQL text. One
 * calculated-field object, registered for two ids, reformats each row.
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

/**
 * 
 * Mapa financeiro que mostra um relatório de recebimentos por tipo de itens associados às facturas
 * 
 */
@StageDefinition(name = "Mapa financeiro - recebimentos por tipo de produto", service = "FacturasService")
@View(target = "cxanet/facturacao/MapaFinanceiroRecebimentosPorTipoProduto.jsp")
@AccessControl (groups={"funcionariosAdministrativos"})
public class MapaFinanceiroRecebimentosPorTipoProduto extends AbstractMapaFinanceiro {
	
	@OnAJAX("dados")	
	public IJSONResponse getDados() throws Exception {
		
		ListDataSet<GenericBeanAttributes> recebimentosPorTipoProduto = null;
		
		StringBuffer sql = new StringBuffer();
		
		// rownum becomes the ID key of the ListDataSet; nvl labels the grand-total row, whose type
		// is null, as 'Total'.
		sql.append("select rownum id,\n");
		sql.append("       nvl(ds_tipo_item, 'Total') ds_tipo_produto,\n");
		sql.append("       ds_item,\n");
		sql.append("       to_char(total, 'FM9999999990.00') total\n");
		// The sum takes ri.total from receipt lines; the df subquery supplies only ds_tipo_item
		// and ds_item.
		sql.append("from  (select df.ds_tipo_item, df.ds_item, sum(ri.total) total\n");
		sql.append("       from   vwfacturas f,\n");
		sql.append("             (select df.*,\n");
		sql.append("                     manu_cxa.tipo_itemcc(icc.cd_tipo_item) ds_tipo_item\n");
		sql.append("              from    detalhes_factura df, itemscc icc\n");
		sql.append("              where   df.nr_conta   = icc.nr_conta\n");
		sql.append("              and     df.item_conta = icc.item_conta) df,\n");
		sql.append("             (select ri.id_ifinanceira, ri.id_serie_fact, ri.nr_factura,\n");
		sql.append("                     ri.nr_conta, ri.item_conta,\n");
		// A null converted amount counts as 0, so a receipt line whose conversion returns null
		// still joins its group.
		sql.append("                     nvl(manu_cxa.converte_moeda_sum(ri.vl_recebido, ri.cd_moeda,\n");
		sql.append("                         manu_cxa.devolve_moeda_ref, ri.dt_associacao), 0) total\n");
		sql.append("              from   receb_items ri, recebimentos r\n");
		sql.append("              where  ri.nr_conta       = r.nr_conta\n");
		sql.append("              and    ri.nr_recebimento = r.nr_recebimento\n");
		// Receipts and receipt lines with cd_impresso 'A' are both left out.
		sql.append("              and    r.cd_impresso    <> 'A'\n");
		sql.append("              and    ri.cd_impresso   <> 'A'\n");
		
		// Período de tempo
		if ("E".equals(filtroData)) {
			
			// Both dates are required, otherwise 1 = 2 empties the subquery and with it the whole
			// result; trunc removes the time, so the end day is fully included.
			if (StringUtils.isNotEmpty(filtroDataInicio) && StringUtils.isNotEmpty(filtroDataFim)) {

				sql.append("              and trunc(ri.dt_criacao)\n");
				sql.append("                  between to_date('" + filtroDataInicio.replace("'", "''") + "', 'dd/mm/yyyy')\n");
				sql.append("                      and to_date('" + filtroDataFim.replace("'", "''") + "', 'dd/mm/yyyy')\n");
				
			} else {
				
				sql.append("              and    1 = 2\n");
				
			}
			
		} else {
			
			// Relative periods start at midnight of the day one month, three months or 365 days
			// before now, parsed with dd/mm/yyyy, and end at sysdate.
			Calendar calendar = Calendar.getInstance();
			String data = null;
			
			if ("1M".equals(filtroData)) {
				
				calendar.add(Calendar.MONTH, -1);
				data = DateUtils.simpleDateToString(calendar.getTime());
				
			} else if ("3M".equals(filtroData)) {
				
				calendar.add(Calendar.MONTH, -3);
				data = DateUtils.simpleDateToString(calendar.getTime());
				
			} else if ("1A".equals(filtroData)) {
				
				calendar.add(Calendar.DAY_OF_YEAR, -365);
				data = DateUtils.simpleDateToString(calendar.getTime());
				
			}
			
			sql.append("              and trunc(ri.dt_criacao) between to_date('" + data + "', 'dd/mm/yyyy')\n");
			sql.append("                                           and sysdate\n");			
			
		}
		
		// Closes the receipt-line subquery; the date conditions must come before it, because
		// ri.dt_criacao is not selected and cannot be tested outside.
		sql.append("             ) ri\n");
		// Each receipt line is matched to its invoice through id_ifinanceira, id_serie_fact and
		// nr_factura, and to the invoice detail through nr_conta and item_conta.
		sql.append("      where  f.id_ifinanceira = df.id_ifinanceira\n");
		sql.append("      and    f.id_serie       = df.id_serie\n");
		sql.append("      and    f.nr_factura     = df.nr_factura\n");
		sql.append("      and    f.id_ifinanceira = ri.id_ifinanceira\n");
		sql.append("      and    f.id_serie       = ri.id_serie_fact\n");
		sql.append("      and    f.nr_factura     = ri.nr_factura\n");
		sql.append("      and    df.nr_conta      = ri.nr_conta\n");
		sql.append("      and    df.item_conta    = ri.item_conta\n");
		
		// Entidade emissora do documento
		if (filtroIFinanceira != null) {
			
			sql.append("      and    f.id_ifinanceira = " + filtroIFinanceira + "\n");	
			
		}
		
		// CUBE adds per-type subtotals, per-item totals across types and a grand total; the WHERE
		// drops the per-item totals and any row whose total is not above zero, so an item or
		// subtotal whose lines sum to 0 is left out.
		sql.append("      group by cube(df.ds_tipo_item, df.ds_item))\n");
		sql.append("where (total > 0) and (ds_tipo_item is not null or (ds_tipo_item is null and ds_item is null))\n");
		        
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		recebimentosPorTipoProduto = new ListDataSet(GenericBeanAttributes.class,
				"ID", ds.query().asList(), ds.getAttributesDefinition());
		
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid(
				recebimentosPorTipoProduto);
		String[] fields = { "ds_tipo_produto", "ds_item", "total" };
		response.setFields(fields);
		
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "ds_tipo_produto"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "ds_item"));
		
		// tipoProdutoCalc returns the type label and any other id returns total; rows with an
		// empty ds_item are subtotals or the Total and are wrapped in <b>.
		AbstractCalcField calcFields = new AbstractCalcField() {
			
			@Override
			public String getOrderByField() {
				
				return null;
				
			}
			
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				
				GenericBeanAttributes r = (GenericBeanAttributes) record;
				
				if ("tipoProdutoCalc".equals(calcFieldID)) {
					
					if (StringUtils.isNotEmpty(r.getAttributeAsString("ds_item"))) {
						
						return r.getAttributeAsString("ds_tipo_produto");
						
					} else {
						
						return "<b>" + r.getAttributeAsString("ds_tipo_produto") + "</b>";
						
					}
					
				} else {
					
					if (StringUtils.isNotEmpty(r.getAttributeAsString("ds_item"))) {
						
						return r.getAttributeAsString("total");						
						
					} else {
						
						return "<b>" + r.getAttributeAsString("total") + "</b>";
						
					}
					
				}
								
			}
			
		};
		
		// Both ids share the same instance, and getValue tells them apart by id.
		response.addCalculatedField("tipoProdutoCalc", calcFields);
		response.addCalculatedField("totalCalc", calcFields);	
		
		return response;
		
	}

}
