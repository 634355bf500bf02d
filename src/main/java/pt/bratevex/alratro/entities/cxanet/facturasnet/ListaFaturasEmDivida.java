/*
 * Lists student invoices that still have an unpaid balance for administrative staff, with filters
 * for financial institution, creation date, institution and course. The filter fields are
 * session-scoped form parameters, so their values carry from the page over to the later AJAX
 * calls. `execute` resets the date filter to one month. `getFaturasEmDivida` turns the current
 * filter values into one Oracle query, runs it on the `alratro` session and returns the rows as a
 * grid. `getOpcoesFiltroData` and `getOpcoesFiltroInstituicoes` feed the filter controls, and the
 * date codes they offer are the ones the query branches on.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Lista de Faturas em dívida", service = "FacturasService")
@View(target="cxanet/facturacao/ListaFaturasEmDivida.jsp")
@AccessControl(groups="funcionariosAdministrativos")
public class ListaFaturasEmDivida {
	
	/**
	 * Used only to load the current user's preferences when building the institution choices.
	 */
	@Context
	protected IDIFContext context;
	
	/**
	 * All filters are bound to the `filtrosListaFaturas` form and kept in the session, so each
	 * AJAX request sees the last values the user submitted.
	 */
	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION)
	protected Long filtroCurso;

	/**
	 * Holds one of the codes `1M`, `3M`, `1A` or `E` offered by `getOpcoesFiltroData`. The rule
	 * ties the start and end date fields to the value `E`, which is the code that selects an
	 * explicit range.
	 */
	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION, preventSQLInjection = true)
	@Rule(ruleId = "dependent", parameters = "filtroDataInicio,filtroDataFim", value = "E")
	protected String filtroData;

	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION, constraints = "date")
	protected String filtroDataFim;
	
	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION, constraints = "date")
	protected String filtroDataInicio;
	
	/**
	 * A value of -1 adds no restriction, both in the invoice query and in the institution choices.
	 */
	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION)
	protected Long filtroIFinanceira;
	
	@Parameter(linkToForm = "filtrosListaFaturas", scope = ParameterScope.SESSION)
	protected Long filtroInstituicao;
	
	@InjectALRATRO
	protected ISIGESInstance alratro;
	
	/**
	 * Supplies the labels for the date filter options.
	 */
	@InjectMessages
	Map<String, String> messages;
	
	@Execute
	public void execute() {
		
		// This runs each time the stage executes, so it overrides any date choice left in the
		// session and the list opens on the last month.
		filtroData = "1M";

	}
	
	/**
	 * Builds the SQL text step by step from the filters and appends each optional condition to the
	 * innermost invoice select or to the outer wrapper. The result is loaded into a list keyed on
	 * the `ID` column and returned with a fixed list of grid columns.
	 */
	@OnAJAX("faturasEmDivida")
	public IJSONResponse getFaturasEmDivida() throws HibernateException, DataSetException {
		
		ListDataSet<GenericBeanAttributes> listaFaturasEmDivida = null;
		StringBuffer sql = new StringBuffer();

		// The outer select wraps the whole query so that the institution and course filters can be
		// added at the end against the inner column names.
		sql.append("select *\n");
		// The `id` column joins financial institution, series and invoice number with dots. Oracle
		// returns the unquoted alias as `ID`, which is the key used when the list is built.
		sql.append("from   (select f.id_ifinanceira ||'.'|| f.id_serie ||'.'|| f.nr_factura id, manu_cxa.devolve_ds_instituic_conta(f.nr_conta) ds_instituicao, cc.nr_conta, cc.cd_curso, cc.cd_aluno, a.nm_completo, a.nr_contribuinte nif,\n");
		sql.append("   			        f.id_ifinanceira, f.fatura, to_char(f.dt_criacao, 'dd-mm-yyyy') dt_criacao,\n");
		sql.append("   			        to_char(f.dt_vencimento, 'dd-mm-yyyy') dt_vencimento, f.total_divida_fatura,\n");
		
		sql.append("   			        faturacao.devolve_nr_documento(nc.id_ifinanceira, nc.id_serie, nc.nr_nota_cred, 'NC') nota_cred,\n");
		sql.append("   			        to_char(f.dt_ult_liquidacao, 'dd-mm-yyyy') dt_ult_liquidacao, f.meses_divida,\n");
		// Buckets the whole months of debt with the upper bound included. For example, 12 months
		// falls in 'Entre 6 e 12 meses' and 13 months falls in 'Entre 12 e 18 meses'.
		sql.append("   			        case when meses_divida < 6 then 'Menos de 6 meses'\n");
		sql.append("   			             when meses_divida >= 6 and meses_divida <= 12 then 'Entre 6 e 12 meses'\n");
		sql.append("   			             when meses_divida > 12 and meses_divida <= 18 then 'Entre 12 e 18 meses'\n");
		sql.append("   			             when meses_divida > 18 and meses_divida <= 24 then 'Entre 18 e 24 meses'\n");
		sql.append("   			             when meses_divida > 24 then 'Mais de 24 meses' end divida, calc.simnao(tem_ppagto) tem_ppagto, valor_ppagto\n");
		sql.append("   			from     contascorrentes cc, vwalunos a,\n");
		sql.append("   			        (select f.nr_conta, f.id_ifinanceira, f.id_serie, f.nr_factura, f.fatura, f.dt_criacao, f.dt_vencimento, d.total_divida_fatura, f.dt_ult_liquidacao,\n");
		// Whole months from the last settlement to today, truncated. For example, 5.9 months
		// becomes 5.
		sql.append("   			                trunc(months_between(trunc(sysdate), f.dt_ult_liquidacao)) meses_divida, d.tem_ppagto, d.valor_ppagto\n");
		sql.append("   			         from   (select  f.nr_conta, f.id_ifinanceira, f.id_serie, f.nr_factura, faturacao.devolve_nr_documento(f.id_ifinanceira, f.id_serie, f.nr_factura, 'F') fatura, f.dt_criacao, f.dt_vencimento,\n");
		// The last settlement is the latest date on which a receipt item was attached to the
		// invoice. When there is none, it falls back to the creation date, so an invoice that has
		// never been paid is aged from when it was created.
		sql.append("   			                         nvl((select       max(trunc(ri.dt_associacao))\n");
		sql.append("   			                                   from   receb_items ri\n");
		sql.append("   			                                   where  f.id_ifinanceira = ri.id_ifinanceira\n");
		sql.append("   			                                   and    f.id_serie = ri.id_serie_fact\n");
		sql.append("   			                                   and    f.nr_factura = ri.nr_factura), f.dt_criacao) dt_ult_liquidacao\n");
		sql.append("   			                         from   facturas f\n");
		// Invoices in state 'A' are left out.
		sql.append("   			                         where  f.cd_estado <> 'A'\n");
		
		// -1 is the "no financial institution" choice and adds no restriction.
		if (filtroIFinanceira != null && !new Long(-1).equals(filtroIFinanceira)) {
			
			sql.append("   			                         and    f.id_ifinanceira = " + filtroIFinanceira + "\n");
		}
		
		// An explicit range needs both dates. If either one is empty, `1 = 2` makes the result
		// empty instead of leaving it unbounded.
		if ("E".equals(filtroData)) {
			
			if (StringUtils.isNotEmpty(filtroDataInicio) && StringUtils.isNotEmpty(filtroDataFim)) {
				
				sql.append("   			                         and    f.dt_criacao\n");
				// Doubling each single quote keeps the typed value inside the SQL string literal.
				// The end date gets 23:59:59 so that invoices created during the whole last day
				// are included.
				sql.append("   			                                between to_date('" + filtroDataInicio.replace("'", "''") + "', 'dd/mm/yyyy')\n");
				sql.append("   			                                    and to_date('" + filtroDataFim.replace("'", "''") + " 23:59:59', 'dd/mm/yyyy hh24:mi:ss')\n");
			}
			else {
				
				sql.append("   			                         and    1 = 2\n");
			}
		}
		else {
			
			// Relative periods count back from now: `1M` is one calendar month, `3M` is three
			// months and `1A` is 365 days. `to_date` reads the result with the dd/mm/yyyy mask, so
			// `DateUtils.simpleDateToString` has to produce that format.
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
			
			sql.append("   			                         and f.dt_criacao between to_date('" + data + "', 'dd/mm/yyyy')\n");
			sql.append("   			                                              and sysdate\n");
		}
			
		sql.append("   			                        ) f,\n");
		// Computes the outstanding amount per invoice as the billed total minus the amount
		// received. The `having > 0` clause and the inner join below drop invoices that are fully
		// settled.
		sql.append("   			                        (select id_ifinanceira, id_serie, nr_factura, sum(nvl(total_ref, 0)) - sum(nvl(recebido_fact_ref, 0)) total_divida_fatura,\n");
		// `tem_ppagto` is 'S' when any detail line of the invoice matches a payment plan item.
		// `valor_ppagto` adds up those plan amounts, with 0 when there are none.
		sql.append("   			                                decode(max(p.item_conta), null, 'N', 'S') tem_ppagto, nvl(sum(p.valor), 0) valor_ppagto\n");
		sql.append("   			                         from   vwdetalhes_fact_tot d,\n");
		sql.append("   			                         		(select pi.nr_conta, pi.item_conta, nvl(sum(manu_cxa.converte_moeda_ref_sum(pi.valor, pi.cd_moeda)), 0) valor\n");
		sql.append("   			                                 from   plano_pagto pp, plano_pagto_prest pr, plano_pagto_item pi\n");
		sql.append("   			                                 where  pp.id = pr.id_plano_pagto\n");
		sql.append("   			                                 and    pr.id = pi.id_ppagto_prest\n");
		// Only payment plans in state 1 or 2 are counted.
		sql.append("   			                                 and    pp.estado in (1,2)\n");
		sql.append("   			                                 group by pi.nr_conta, pi.item_conta) p\n");
		// The outer join keeps detail lines that have no payment plan, so their debt is still
		// summed.
		sql.append("   			                         where  d.nr_conta = p.nr_conta(+)\n");
		sql.append("   			                         and    d.item_conta = p.item_conta(+)\n");
		sql.append("   			                         group by id_ifinanceira, id_serie, nr_factura\n");
		sql.append("   			                         having sum(nvl(total_ref, 0)) - sum(nvl(recebido_fact_ref, 0)) > 0) d\n");
		sql.append("   			         where  d.id_ifinanceira = f.id_ifinanceira\n");
		sql.append("   			         and    d.id_serie = f.id_serie\n");
		sql.append("   			         and    d.nr_factura = f.nr_factura) f,\n");
		// Credit notes are outer-joined, so an invoice without one still appears and its
		// `nota_cred` is null.
		sql.append("   			        nota_cred nc\n");
		sql.append("   			where    cc.cd_curso = a.cd_curso\n");
		sql.append("   			and      cc.cd_aluno = a.cd_aluno\n");
		// Only current accounts of type 'A' are matched to rows of `vwalunos`.
		sql.append("   			and      cc.cc_type = 'A'\n");
		sql.append("   			and      cc.nr_conta = f.nr_conta\n");
		sql.append("   			and      f.id_ifinanceira = nc.id_ifinanceira_fact(+)\n");
		sql.append("   			and      f.id_serie = nc.id_serie_fact(+)\n");
		sql.append("   			and      f.nr_factura = nc.nr_factura(+))\n");
		// `1 = 1` lets each optional filter below start with `and`.
		sql.append("where  1 = 1\n");
		
		if (filtroInstituicao != null) {
			
			// The account's institution is worked out by a database function for each row and
			// compared with the selected code.
			sql.append("   			and   manu_cxa.devolve_cd_instituic_conta(nr_conta) = " + filtroInstituicao + "\n");
		}
		
		if (filtroCurso != null) {
			
			sql.append("   			and   cd_curso = " + filtroCurso + "\n");
		}
		
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);

		// Rows are keyed by the `ID` column built from the invoice identifiers.
		listaFaturasEmDivida = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", ds.query().asList(), ds.getAttributesDefinition());

		JSONResponseDataSetGrid<GenericBeanAttributes> response = new JSONResponseDataSetGrid<GenericBeanAttributes>(listaFaturasEmDivida);

		// Sets the columns sent to the grid and their order. Internal columns such as `id`,
		// `id_ifinanceira`, `dt_ult_liquidacao` and `meses_divida` are not included.
		String[] fields = {"ds_instituicao", "nr_conta", "cd_curso", "cd_aluno", "nm_completo", "nif", "fatura", "dt_criacao", "dt_vencimento", "total_divida_fatura", "nota_cred", "divida", "tem_ppagto", "valor_ppagto"};

		response.setFields(fields);

		return response;
	}
	
	/**
	 * Its codes must match the strings tested in `getFaturasEmDivida`. Each label is looked up in
	 * `messages`, so a key missing from the map gives a null label.
	 */
	public List<Option<String>> getOpcoesFiltroData() {

		List<Option<String>> result = new ArrayList<Option<String>>();
		
		result.add(new Option<String>("1M", messages.get("umMes")));
		result.add(new Option<String>("3M", messages.get("tresMeses")));
		result.add(new Option<String>("1A", messages.get("umAno")));
		result.add(new Option<String>("E", messages.get("entreDatas")));

		return result;
	}
	
	/**
	 * Fills the institution combo box with pairs of code and description, sorted by description.
	 */
	@OnAJAX("opcoesFiltroInstituicoes")
	public IJSONResponse getOpcoesFiltroInstituicoes() throws NetpaUserPreferencesException, DataSetException, ConfigurationException {
		
		JSONResponseComboBox response = new JSONResponseComboBox();

		Query<TableInstituic> query = alratro.getALRATRO().getTableInstituicDataSet().query();

		// When multi-institution mode is on, the list is limited to the institutions in the
		// employee's preferences. If the preferences hold no value, `-1` is used so that the IN
		// filter still receives a value.
		if (NetpaConfiguration.getInstance().getMultiInstituicaoActiva()) {

			String instituicoes = NetpaUserPreferences.getUserPreferences(context).getInstituicoesFuncionario();

			if (instituicoes == null) {

				instituicoes = "-1";
			}

			query.addFilter(new Filter("codeInstituic", FilterType.IN, instituicoes));
		}
		
		if (filtroIFinanceira != null && !new Long(-1).equals(filtroIFinanceira)) {

			// Keeps only institutions linked to the selected financial institution in
			// `ASSOCIACAO_IF_IS`. The condition refers to the query's own `this_` alias.
			query.addFilter(new Filter(FilterType.SQL,
					            "this_.CD_INSTITUIC IN (" +
									"SELECT ID_INSTITUICAO " +
									"FROM ASSOCIACAO_IF_IS " +
									"WHERE ID_IFINANCEIRA = " + filtroIFinanceira + ")\n"));
		}
		
		query.sortBy("descInstituic");

		// `LinkedHashMap` keeps the description order from the query for the combo box. A repeated
		// code would overwrite the earlier entry.
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (TableInstituic instituic : query.asList()) {
			
			map.put(instituic.getAttributeAsString("codeInstituic"), instituic.getAttributeAsString("descInstituic"));
		}

		response.setRecords(map);

		return response;
	}
}
