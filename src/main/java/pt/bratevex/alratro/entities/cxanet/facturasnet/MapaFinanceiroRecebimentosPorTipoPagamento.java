/*
 * Builds an Oracle query that sums receipt lines by grau, descricao and payment type, pivots the
 * payment types into one column each, and returns the rows as a JSON grid. The list from
 * getTiposPagamentos drives three generated SQL fragments and later the grid's plain and
 * calculated fields, so one list serves all of them within a call. The inherited period and entity
 * filters are appended inside the innermost subquery, before its closing parenthesis.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import java.util.Calendar;
import java.util.List;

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
import pt.bratevex.alratro.model.data.cxa.TableTippag;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Mapa financeiro - recebimentos por tipo de pagamento", service = "FacturasService")
@View(target = "cxanet/facturacao/MapaFinanceiroRecebimentosPorTipoPagamento.jsp")
@AccessControl (groups={"funcionariosAdministrativos"})
public class MapaFinanceiroRecebimentosPorTipoPagamento extends AbstractMapaFinanceiro {

	@OnAJAX("dados")	
	public IJSONResponse getDados() throws Exception {
		
		ListDataSet<GenericBeanAttributes> recebimentosPorTipoPagamento = null;
		
		// Obter os tipos de pagamento existentes
		List<TableTippag> tipos = getTiposPagamentos();
			
		Boolean primeiro = true;
		String campos = null;
		String cpivot = null;
		String filtro = null;
		
		// Each type with code N contributes column tpN. For codes 1 and 2 with descriptions X and
		// Y, campos becomes "to_char(tp1, ...) tp1, to_char(tp2, ...) tp2", cpivot "'X' tp1, 'Y'
		// tp2" and filtro "(tp1 is not null) or (tp2 is not null)".
		for (TableTippag tipo : tipos) {
			
			if (primeiro) {
				
				primeiro = false;
				campos = "       to_char(tp" + tipo.getCodeTippag() + ", 'FM9999999990.00') tp" + tipo.getCodeTippag(); 
				// Doubling quotes keeps a description such as O'X a valid literal 'O''X'; PIVOT
				// compares tipo_pagamento text with it, so a column fills only when the
				// description equals what devolve_ds_tippag returns.
				cpivot = "'" + tipo.getDescTippag().replace("'", "''") + "' tp" + tipo.getCodeTippag();
				filtro = "(tp" + tipo.getCodeTippag() + " is not null)";
				
			} else {
				
				campos += ", to_char(tp" + tipo.getCodeTippag() + ", 'FM9999999990.00') tp" + tipo.getCodeTippag();
				cpivot += ", '" + tipo.getDescTippag().replace("'", "''") + "' tp" + tipo.getCodeTippag();
				filtro += " or (tp" + tipo.getCodeTippag() + " is not null)";
				
			}
		 
		}
		
		StringBuffer sql = new StringBuffer();
	
		sql.append("select rownum id,\n");
		sql.append("       grau, descricao,\n");
		sql.append(campos + " \n");
		sql.append("from  (select *\n");
		sql.append("       from\n");
		sql.append("      (select nvl(grau, 'Total') grau, descricao, tipo_pagamento, total\n");
		sql.append("       from  (select grau, descricao, tipo_pagamento, sum(total) total\n");
		// nvl turns a null grau into 'Outro', so after the CUBE a null grau can only mean a
		// rolled-up row, which the nvl one level up labels 'Total'.
		sql.append("              from  (select nvl(manu_cse.devolve_ds_tbgraus_curso(\n");
		sql.append("                                manu_cse.devolve_grau1_curso(cc.cd_curso)), 'Outro') grau,\n");
		// Items with cd_tipo_item 'E' take their description from devolve_ds_emolume of
		// cd_produto; all others use ds_item.
		sql.append("                            decode(i.cd_tipo_item, 'E',\n");
		sql.append("                                                   manu_cxa.devolve_ds_emolume(i.cd_produto),\n");
		sql.append("                                                   i.ds_item) descricao,\n");
		sql.append("                            manu_cxa.devolve_ds_tippag(r.cd_tippag) tipo_pagamento,\n");
		// A null converted amount counts as 0, so a group whose conversions all return null still
		// sums to 0.
		sql.append("                            nvl(manu_cxa.converte_moeda_sum(ri.vl_recebido, ri.cd_moeda,\n");
		sql.append("                                manu_cxa.devolve_moeda_ref, ri.dt_associacao), 0) total\n");
		sql.append("                     from   itemscc i, receb_items ri, recebimentos r,\n");
		sql.append("                            contascorrentes cc\n");
		sql.append("                            where  i.nr_conta       = ri.nr_conta\n");
		sql.append("                            and    i.item_conta     = ri.item_conta\n");
		sql.append("                            and    r.nr_conta       = ri.nr_conta\n");
		sql.append("                            and    r.nr_recebimento = ri.nr_recebimento\n");
		sql.append("                            and    i.nr_conta       = cc.nr_conta\n");
		sql.append("                            and    r.cd_impresso   <> 'A'\n");
		sql.append("                            and    ri.cd_impresso  <> 'A'\n");
		
		// Entidade emissora do documento
		if (filtroIFinanceira != null) {
			
			sql.append("                            and    i.id_ifinanceira = " + filtroIFinanceira + "\n");	
			
		}
		
		// Período de tempo
		if ("E".equals(filtroData)) {
			
			// Both dates are required, otherwise 1 = 2 empties the result; trunc drops the time of
			// dt_criacao, so a line created late on the end day still matches that day's midnight.
			if (StringUtils.isNotEmpty(filtroDataInicio) && StringUtils.isNotEmpty(filtroDataFim)) {
				
				sql.append("                            and    trunc(ri.dt_criacao)\n");
				sql.append("                        between to_date('" + filtroDataInicio.replace("'", "''") + "', 'dd/mm/yyyy')\n");
				sql.append("                            and to_date('" + filtroDataFim.replace("'", "''") + "', 'dd/mm/yyyy')\n"); 
				
			} else {
				
				sql.append("       and    1 = 2\n");
				
			}
			
		} else {
			
			// The relative start is one or three calendar months, or 365 days, before now; since
			// sysdate is never earlier than today's truncated date, lines created today count.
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
			
			sql.append("                            and trunc(ri.dt_criacao)\n");
			sql.append("                        between to_date('" + data + "', 'dd/mm/yyyy')\n");
			sql.append("                            and sysdate\n");			
			
		}
		
		// Closes the innermost subquery, so every filter above must be appended before this line.
		sql.append("                    )\n");
		// CUBE over three columns yields eight grouping sets; the WHERE keeps those with grau set
		// plus the rows where both grau and descricao are null. Rows with a null tipo_pagamento
		// match no PIVOT literal and add to no tp column.
		sql.append("              group by cube(grau, descricao, tipo_pagamento))\n");
		sql.append("       where (grau is not null or (grau is null and descricao is null)))\n");
		// PIVOT groups by grau and descricao and puts each type's sum under its tpN alias: grau G
		// with null descricao becomes G's subtotal, and Total with null descricao the grand total.
		sql.append("       pivot (sum(total) for tipo_pagamento in (\n");
		sql.append(cpivot + "\n");
		sql.append("       ))) r\n");
		// Drops rows where every tp column is null, such as amounts whose payment type is not in
		// tipos.
		sql.append("where (" + filtro + ")\n");
		        
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
		recebimentosPorTipoPagamento = new ListDataSet(GenericBeanAttributes.class,
				"ID", ds.query().asList(), ds.getAttributesDefinition());
		
		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid(
				recebimentosPorTipoPagamento);
		String[] fields = { "grau", "descricao" };
		response.setFields(fields);
		
		for (TableTippag tipo : tipos) {
			
			response.addField("tp" + tipo.getCodeTippag());
			
		}
		
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "grau"));
		response.addMandatorySort(new Sort(SortMode.ASCENDING, "descricao"));
		
		// grauCalc returns grau; any other id has "Calc" removed to name the column, so tp3Calc
		// reads tp3. Rows with an empty descricao are subtotals or the Total and are shown in
		// bold.
		AbstractCalcField calcFields = new AbstractCalcField() {
			
			@Override
			public String getOrderByField() {
				
				return null;
				
			}
			
			@Override
			public String getValue(Object record, String calcFieldID) throws ConfigurationException {
				
				GenericBeanAttributes r = (GenericBeanAttributes) record;
				
				if ("grauCalc".equals(calcFieldID)) {
					
					if (StringUtils.isNotEmpty(r.getAttributeAsString("descricao"))) {
						
						return r.getAttributeAsString("grau");
						
					} else {
						
						return "<b>" + r.getAttributeAsString("grau") + "</b>";
						
					}
					
				} else { 
					
					String cmp = calcFieldID.replace("Calc", "");
					if (StringUtils.isNotEmpty(r.getAttributeAsString("descricao"))) {					
						
						return r.getAttributeAsString(cmp);
						
					} else {
						
						return "<b>" + r.getAttributeAsString(cmp) + "</b>";
						
					}
					
				}				
								
			}
			
		};
		
		response.addCalculatedField("grauCalc", calcFields);
		
		for (TableTippag tipo : tipos) {
			
			// The suffix added here is the one getValue strips to find the column.
			response.addCalculatedField("tp" + tipo.getCodeTippag() + "Calc", calcFields);
			
		}	
		
		return response;
		
	}

}
