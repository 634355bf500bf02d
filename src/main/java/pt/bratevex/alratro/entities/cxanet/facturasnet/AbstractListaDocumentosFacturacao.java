/*
 * Lists the current user's billing documents that have a digital copy (the Fatura, Recibo, Nota de
 * crédito, Recibo nota de crédito and Nota de reembolso types set in the query), filters them by
 * the search form's session-kept parameters, and packs the listed documents into a zip for
 * download. The init stage turns the literal text "null" into real nulls and, on a clear request,
 * drops the filters the request leaves out. The execute stage then fills in defaults. The
 * documentosFacturacao call builds an Oracle query from the enabled document types and the
 * filters, loads every row and stores the list in the session. numberDocumentsDownload and
 * batchProcess read that stored list, and downloadAllDocs hands over the finished zip once and
 * removes the process from the session.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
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
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConcatenateFields;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess.ZipDocumentosFacturacaoProcess;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DataAnulacaoCalcField;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DetalheDocFactCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.netpa.config.NetpaConfiguration;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Holds the search form's filters as session-scoped parameters and serves the listing page's AJAX
 * calls, option lists and zip download from them; it declares no abstract methods of its own.
 */
public abstract class AbstractListaDocumentosFacturacao {

	/**
	 * Builds the institution combo from all institutions, narrowed to the user's own when
	 * multi-institution mode is on and to those linked to the chosen financial institution, and
	 * sorted by description.
	 */
	@OnAJAX("opcoesFiltroInstituicoes")
	public IJSONResponse getOpcoesFiltroInstituicoes() throws NetpaUserPreferencesException, DataSetException, ConfigurationException{
		JSONResponseComboBox responseJSON = new JSONResponseComboBox();
		
		Query<TableInstituic> query = this.alratro.getALRATRO().getTableInstituicDataSet().query();
		
		// In multi-institution mode the list is limited to the institutions returned by the user's
		// preferences; when that value is null it falls back to the literal -1, so the IN filter
		// always receives a value.
		if(NetpaConfiguration.getInstance().getMultiInstituicaoActiva()){
			NetpaPreferences netPAUser = NetpaUserPreferences.getUserPreferences(context);
			String instituicoes = netPAUser.getInstituicoesFuncionario();
			if( instituicoes == null ) {
				instituicoes = "-1";
			}
			query.addFilter(new Filter("codeInstituic", FilterType.IN, instituicoes));
		}
		
		if (filtroIFinanceira != null && !new Long(-1).equals(filtroIFinanceira)) {
			// The SQL filter reaches the institution column through this_, the root alias
			// Hibernate gives the queried table, and keeps only institutions associated with the
			// selected financial institution; -1 skips this step, as it does in the grid query.
			query.addFilter(new Filter( 	FilterType.SQL, "this_.CD_INSTITUIC IN "
					+ "(SELECT ID_INSTITUICAO FROM ASSOCIACAO_IF_IS WHERE ID_IFINANCEIRA = " + filtroIFinanceira + ")\n"));
		}
		
		query.sortBy("descInstituic");
		
		// A LinkedHashMap keeps the descInstituic order of the query in the JSON records; a plain
		// HashMap would scramble the combo.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (TableInstituic instituic : query.asList()) {
			map.put(instituic.getAttributeAsString("codeInstituic"), instituic.getAttributeAsString("descInstituic"));
		}
		responseJSON.setRecords(map);
		return responseJSON;
	}

	/**
	 * Returns SQL lines that restrict contascorrentes (alias cc) to the user's own accounts. The
	 * checks run in order, so a user who is both aluno and funcionario is filtered as aluno. A
	 * user with none of these roles gets just a newline and no restriction. Each line starts with
	 * and, so the caller must append it after an existing where clause.
	 */
	private static String getIdentificacaoIndividuo(NetpaPreferences netPAUser) throws DataSetException {
		String identificacaoIndividuoSQL = "\n";
		
		if (netPAUser.isAluno()) {
			identificacaoIndividuoSQL = "           and cc.cd_aluno = " + netPAUser.getCodeAluno( ) + "\n" +
	        "           and cc.cd_curso = " + netPAUser.getCodeCurso( ) + "\n";
		} else if (netPAUser.isCandidato()) {
			identificacaoIndividuoSQL = "           and cc.cd_lect_cand = " + netPAUser.getCodeLectivo( ) + "\n" +
	        "           and cc.cd_candidato = " + netPAUser.getCodeCandidato( ) + "\n";
		} else if (netPAUser.isDocente() || netPAUser.isFuncionario()) {
			identificacaoIndividuoSQL = "           and cc.cd_func = " + netPAUser.getCodeFuncionario( ) + "\n";
		} else if (netPAUser.isEntidade()) {
			identificacaoIndividuoSQL = "           and cc.CD_ENTIDAD = " + netPAUser.getCodEntidade( ) + "\n";
		}
		return identificacaoIndividuoSQL;
	}

	/**
	 * Wraps a value in single quotes and doubles each quote inside it, so O'Neil becomes 'O''Neil'
	 * and stays one Oracle string literal; a null value throws NullPointerException, so callers
	 * check for null first.
	 */
	private static String toSQLLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Request context; it also gives access to the HTTP session that carries the listing and the
	 * zip process between AJAX calls.
	 */
	@Context protected IDIFContext									   context;	
	/**
	 * Every filter below is bound to the pesquisaDocumentosFacturacao form and kept in the
	 * session, so it survives between requests until init clears it.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected Long 													   filtroContaCorrente;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION, constraints = "date",preventSQLInjection = true)
	protected String 												   filtroDataPedidoAte;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION, constraints = "date",preventSQLInjection = true)
	protected String 												   filtroDataPedidoDe;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION,preventSQLInjection = true)
	protected String 												   filtroDestinatario;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected Long 													   filtroIFinanceira;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected Long 													   filtroInstituicao;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION,preventSQLInjection = true)
	protected String 												   filtroItem;
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION,preventSQLInjection = true)
	protected String 												   filtroTipo;
	/**
	 * The dependent rule ties the two date parameters to this field having the value E. Accepted
	 * codes are those of getOpcoesFiltroDataPedido: T, M, 3M, A and E.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION,preventSQLInjection = true)
	@Rule(ruleId = "dependent", parameters = "filtroDataPedidoDe,filtroDataPedidoAte", value = "E")
	protected String 												   filtroTipoDataPedido;
	/**
	 * When true, init resets every filter that the current request does not send.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao")
	protected Boolean												   limpar;
	@InjectALRATRO
	protected ISIGESInstance 										   alratro;
	@InjectMessages
	Map<String,String> 												   messages;	
	/**
	 * Session key under which getListaDocumentosDataSet stores the last listing;
	 * numberDocumentsDownload and startBatchExport read the list back under the same key.
	 */
	private String													   LISTA_DOCUMENTOS_FACTURACAO_DATA_SET="DocumentosFacturacaoDataSet";

	@Inject
	IDocumentRepositoryManager                                         repositoryManager;
	
	/**
	 * Returns the zip built by the process that startBatchExport stored in the session, named with
	 * the current date and time, or null when no process is stored.
	 */
	@OnDocument("downloadAllDocs")
	protected IDocumentResponse doDownloadAllDocuments() throws IOException{
		DocumentResponseGenericImpl response = null;
		ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess = (ZipDocumentosFacturacaoProcess)context.getSession().getAttribute("zipDocumentosFacturacaoProcess");
		if(zipDocumentosFacturacaoProcess != null){
			response = new DocumentResponseGenericImpl("Documentos de Facturação_"+DateUtils.simpleDateTimeToString(Calendar.getInstance().getTime())+".zip", "application/zip");
			response.setData(zipDocumentosFacturacaoProcess.getZipPackagerUtil().getZipFileStream());
			// The attribute is cleared only after setData has taken the stream, so each process is
			// downloaded once and the next batchProcess call starts a new one.
			context.getSession().addAttribute("zipDocumentosFacturacaoProcess", null);
		}
		return response;
	}
	
	/**
	 * Fills defaults after binding. Users outside individual mode always get M, the last month,
	 * overriding any submitted choice, while individual users default to T. Destinatario and tipo
	 * default to T, which the query treats as no restriction.
	 */
	@Execute
	public void execute() throws DataSetException, NetpaUserPreferencesException, ConfigurationException {
		if(!getModoIndividuo()){
			filtroTipoDataPedido = "M";
		}else if (this.filtroTipoDataPedido == null ) {			
			filtroTipoDataPedido = "T";
		}
		if(this.filtroDestinatario == null ) {
			this.filtroDestinatario = "T";
		}
		if(this.filtroTipo == null ) {
			this.filtroTipo = "T";
		}
	}
	
	/**
	 * Returns the document grid and queries anew on each call. Column names are upper case because
	 * Oracle returns unquoted aliases that way. DocumentosSubCalcField joins DOC_SUB1 and DOC_SUB2
	 * with a comma and a space; for R, RN and NR rows both are null.
	 */
	@OnAJAX("documentosFacturacao")
	public IJSONResponse getDocumentosFacturacao(IDIFContext context) throws HibernateException, NetpaUserPreferencesException, DataSetException, ConfigurationException {
		JSONResponseDataSetGrid<GenericBeanAttributes> jsonResponse = new JSONResponseDataSetGrid<GenericBeanAttributes>(getListaDocumentosDataSet());
		
		String[] fields = { "NR_CONTA", "DS_TIPO", "DT_CRIACAO", 
        					"DS_ESTADO", "DT_ANULACAO", "DOCUMENTO", 
        					"OBSERVACOES", "ID_DOC_DIGITAL" };
		jsonResponse.setFields(fields);
		jsonResponse.addCalculatedField("DataAnulacaoCalcField", new DataAnulacaoCalcField());
		jsonResponse.addCalculatedField("DocumentosSubCalcField", new ConcatenateFields("DOC_SUB1,DOC_SUB2", ", "));
		jsonResponse.addCalculatedField("DetalheDocFactCalcField", new DetalheDocFactCalcField(messages));
			
		return jsonResponse;
	}

	/**
	 * Builds one Oracle query: an inner union of one select per document type enabled in
	 * CXAConfiguration, wrapped in select * from (...) where 1 = 1, so each optional filter is
	 * appended as and ... on the union's columns. Placeholders are filled at the end, and the
	 * whole result is loaded into memory and stored in the session.
	 */
	private ListDataSet<GenericBeanAttributes> getListaDocumentosDataSet() throws HibernateException, NetpaUserPreferencesException, DataSetException, ConfigurationException {
		ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = null;
		// Set once a block is appended. It tells later blocks to prefix union and decides at the
		// end whether the dual row is needed.
		Boolean union = false;
		StringBuffer sql = new StringBuffer();
		sql.append("select *\n");
		sql.append("from  (\n");
		
		NetpaPreferences netPAUser = NetpaUserPreferences.getUserPreferences(context);
		// Only users with one of these roles get type blocks; anyone else ends up with the dual
		// row.
		if (netPAUser != null && (netPAUser.isAluno() || netPAUser.isCandidato() || netPAUser.isDocente()
				|| netPAUser.isFuncionario() || netPAUser.isEntidade() )) {
			
			String identificacaoIndividuoFiltro = "";
			
			// Users in individual mode see only their own accounts. A funcionario who is not
			// docente is outside individual mode and gets no account restriction here.
			if(this.getModoIndividuo() || netPAUser.isEntidade()){			
				identificacaoIndividuoFiltro = getIdentificacaoIndividuo(netPAUser);
			}
			
			// Each block returns the same 21 columns in the same order, id through
			// ds_dt_doc_digital, because union pairs columns by position; a new column must go
			// into every block and into the dual row. Only documents with a digital copy are
			// listed, and id is that digital id, which the ListDataSet later uses as key.
			if (CXAConfiguration.getInstance().getDisponibilizarFatura()) {
				sql.append("select distinct f.id_doc_digital id, 'F' tipo, 'Fatura' ds_tipo,\n");
				// tipo_doc is C when the document has no cd_entidade and E when it has one, which
				// are the codes of getOpcoesFiltroDestinatario.
				sql.append("       decode(f.cd_entidade, null, 'C', 'E') tipo_doc,\n");
				sql.append("       f.nr_conta, dt_criacao,\n");
				sql.append("       f.cd_estado, calc.desc_estado_doc(f.cd_estado, 'F') ds_estado,\n");
				// dt_anulacao becomes text here, while dt_criacao stays a date so the outer date
				// filters compare real dates.
				sql.append("       to_char(dt_anulacao, 'dd-mm-yyyy') dt_anulacao,\n");
				sql.append("       f.id_ifinanceira, f.id_serie, f.nr_factura nr_documento,\n");
				sql.append("       manu_cxa.devolve_nome_ifinanceira(f.id_ifinanceira, 'S') ds_ifinanceira,\n");
				sql.append("       faturacao.devolve_nr_documento(f.id_ifinanceira, f.id_serie, f.nr_factura,\n");
				sql.append("                                      'F') documento,\n");
				sql.append("       ds_observacoes observacoes,\n");
				sql.append("       faturacao.devolve_nr_documento(f.id_ifinanceira_doc_sub1, id_serie_doc_sub1,\n");
				sql.append("                                      nr_doc_sub1, tipo_doc_sub1) doc_sub1,\n");
				sql.append("       faturacao.devolve_nr_documento(f.id_ifinanceira_doc_sub2, id_serie_doc_sub2,\n");
				sql.append("                                      nr_doc_sub2, tipo_doc_sub2) doc_sub2,\n");
				sql.append("       id_doc_digital, mtv_doc_digital, dt_doc_digital,\n");
				sql.append("       to_char(dt_doc_digital, 'dd-mm-yyyy hh24:mi') ds_dt_doc_digital\n");
				// The join with the detail rows lets #itemconta# filter on an item of the
				// document; distinct folds the several detail rows of one document back into one
				// row.
				sql.append("from   facturas f, detalhes_factura df, contascorrentes cc\n");
				sql.append("where  f.id_doc_digital is not null\n");				
				sql.append("and    cc.nr_conta      = f.nr_conta\n");
				sql.append("and    f.id_ifinanceira = df.id_ifinanceira\n");
				sql.append("and    f.id_serie       = df.id_serie\n");
				sql.append("and    f.nr_factura     = df.nr_factura\n");				
				// Replaced later by the item filter or a blank; the same placeholder sits in the
				// F, R, NC and RN blocks.
				sql.append("#itemconta#\n");
				sql.append(identificacaoIndividuoFiltro);
				
				union = true;
			}
			
			if (CXAConfiguration.getInstance().getDisponibilizarRecibo()) {
				if (union) sql.append("union\n");
				
				sql.append("select distinct r.id_doc_digital id, 'R' tipo, 'Recibo' ds_tipo,\n");
				sql.append("       decode(cd_entidade, null, 'C', 'E') tipo_doc,\n");				
				sql.append("       r.nr_conta, dt_emissao dt_criacao,\n");
				sql.append("       r.cd_estado, calc.desc_estado_doc(r.cd_estado, 'M') ds_estado,\n");
				sql.append("       to_char(dt_anulacao, 'dd-mm-yyyy') dt_anulacao,\n");
				sql.append("       r.id_ifinanceira, r.id_serie, r.nr_recibo nr_documento,\n");
				sql.append("       manu_cxa.devolve_nome_ifinanceira(r.id_ifinanceira, 'S') ds_ifinanceira,\n");
				sql.append("       faturacao.devolve_nr_documento(r.id_ifinanceira, r.id_serie, r.nr_recibo,\n");
				sql.append("                                      'R') documento,\n");
				sql.append("       ds_observacoes observacoes,\n");
				// to_char(null) gives the missing sub-document columns a character type, so they
				// line up in the union with the computed doc_sub columns of the other blocks.
				sql.append("       to_char(null) doc_sub1,\n");
				sql.append("       to_char(null) doc_sub2,\n");
				sql.append("       id_doc_digital, mtv_doc_digital, dt_doc_digital,\n");
				sql.append("       to_char(dt_doc_digital, 'dd-mm-yyyy hh24:mi') ds_dt_doc_digital\n");
				sql.append("from   recibos r, detalhes_recibo dr, contascorrentes cc\n");				
				sql.append("where  r.id_doc_digital is not null\n");
				sql.append("and    cc.nr_conta       = r.nr_conta\n");
				sql.append("and    dr.id_ifinanceira = r.id_ifinanceira\n");
				sql.append("and    dr.id_serie       = r.id_serie\n");
				sql.append("and    dr.nr_recibo      = r.nr_recibo\n");				
				sql.append("#itemconta#\n");
				sql.append(identificacaoIndividuoFiltro);

				union = true;
			}
			
			if (CXAConfiguration.getInstance().getDisponibilizarNotaCredito()) {
				if (union) sql.append("union\n");
				
				sql.append("select distinct nc.id_doc_digital id, 'NC' tipo, 'Nota de crédito' ds_tipo,\n");
				sql.append("       decode(nc.cd_entidade, null, 'C', 'E') tipo_doc,\n");
				sql.append("       nc.nr_conta, nc.dt_criacao,\n");
				sql.append("       nc.estado cd_estado, calc.desc_estado_doc(nc.estado, 'F') ds_estado,\n");
				sql.append("       to_char(nc.dt_anulacao, 'dd-mm-yyyy') dt_anulacao,\n");
				sql.append("       nc.id_ifinanceira, nc.id_serie, nc.nr_nota_cred nr_documento,\n");
				sql.append("       manu_cxa.devolve_nome_ifinanceira(nc.id_ifinanceira, 'S') ds_ifinanceira,\n");
				sql.append("       faturacao.devolve_nr_documento(nc.id_ifinanceira, nc.id_serie, nc.nr_nota_cred,\n");
				sql.append("                                      'NC') documento,\n");
				sql.append("       nc.observacoes,\n");
				sql.append("       faturacao.devolve_nr_documento(nc.id_ifinanceira_doc_sub1, nc.id_serie_doc_sub1,\n");
				sql.append("                                      nc.nr_doc_sub1, nc.tipo_doc_sub1) doc_sub1,\n");
				sql.append("       faturacao.devolve_nr_documento(nc.id_ifinanceira_doc_sub2, nc.id_serie_doc_sub2,\n");
				sql.append("                                      nc.nr_doc_sub2, nc.tipo_doc_sub2) doc_sub2,\n");
				sql.append("       nc.id_doc_digital, nc.mtv_doc_digital, nc.dt_doc_digital,\n");
				sql.append("       to_char(nc.dt_doc_digital, 'dd-mm-yyyy hh24:mi') ds_dt_doc_digital\n");
				// A credit note reaches an item through the invoice line in detalhes_factura that
				// its detail rows point to, and #itemconta# then filters on that line.
				sql.append("from   nota_cred nc, nota_cred_det ncd, contascorrentes cc, detalhes_factura df\n");				
				sql.append("where  nc.id_doc_digital is not null\n");
				sql.append("and    cc.nr_conta             = nc.nr_conta\n");
				sql.append("and    ncd.id_ifinanceira      = nc.id_ifinanceira\n");
				sql.append("and    ncd.id_serie            = nc.id_serie\n");
				sql.append("and    ncd.nr_nota_cred        = nc.nr_nota_cred\n");
				sql.append("and    ncd.id_ifinanceira_fact = df.id_ifinanceira\n");
				sql.append("and    ncd.id_serie_fact       = df.id_serie\n");
				sql.append("and    ncd.nr_factura          = df.nr_factura\n");
				sql.append("and    ncd.nr_item_fact        = df.nr_item\n");				
				sql.append("#itemconta#\n");
				sql.append(identificacaoIndividuoFiltro);

				union = true;
			}
			
			if (CXAConfiguration.getInstance().getDisponibilizarReciboNotaCredito()) {
				if (union) sql.append("union\n");
				
				sql.append("select distinct rnc.id_doc_digital id, 'RN' tipo, 'Recibo nota de crédito' ds_tipo,\n");
				sql.append("       decode(rnc.cd_entidade, null, 'C', 'E') tipo_doc,\n");
				sql.append("       rnc.nr_conta, rnc.dt_criacao,\n");
				sql.append("       rnc.estado cd_estado, calc.desc_estado_doc(rnc.estado, 'M') ds_estado,\n");
				sql.append("       to_char(rnc.dt_anulacao, 'dd-mm-yyyy') dt_anulacao,\n");
				sql.append("       rnc.id_ifinanceira_recb_nc id_ifinanceira, rnc.id_serie_recb_nc id_serie,\n");
				sql.append("       rnc.nr_recb_nc nr_documento,\n");
				sql.append("       manu_cxa.devolve_nome_ifinanceira(rnc.id_ifinanceira_recb_nc, 'S') ds_ifinanceira,\n");
				sql.append("       faturacao.devolve_nr_documento(rnc.id_ifinanceira_recb_nc, rnc.id_serie_recb_nc,\n");
				sql.append("                                      rnc.nr_recb_nc, 'RN') documento,\n");
				sql.append("       rnc.observacoes,\n");
				sql.append("       to_char(null) doc_sub1,\n");
				sql.append("       to_char(null) doc_sub2,\n");
				sql.append("       rnc.id_doc_digital, rnc.mtv_doc_digital, rnc.dt_doc_digital,\n");
				sql.append("       to_char(rnc.dt_doc_digital, 'dd-mm-yyyy hh24:mi') ds_dt_doc_digital\n");
				sql.append("from   recibo_nota_cred rnc, recibo_nota_cred_det rncd, contascorrentes cc\n");				
				sql.append("where  rnc.id_doc_digital is not null\n");
				sql.append("and    cc.nr_conta                 = rnc.nr_conta\n");
				sql.append("and    rncd.id_ifinanceira_recb_nc = rnc.id_ifinanceira_recb_nc\n");
				sql.append("and    rncd.id_serie_recb_nc       = rnc.id_serie_recb_nc\n");
				sql.append("and    rncd.nr_recb_nc             = rnc.nr_recb_nc\n");				
				sql.append("#itemconta#\n");
				sql.append(identificacaoIndividuoFiltro);
				union = true;
			}
			
			if (CXAConfiguration.getInstance().getDisponibilizarNotaReembolso()) {
				if (union) sql.append("union\n");
				
				sql.append("select distinct r.id_doc_digital id, 'NR' tipo, 'Nota de reembolso' ds_tipo,\n");
				sql.append("       decode(r.cd_entidade, null, 'C', 'E') tipo_doc,\n");
				sql.append("       r.nr_conta, r.dt_emissao dt_criacao,\n");
				sql.append("       r.estado cd_estado, calc.desc_estado_doc(r.estado, 'F') ds_estado,\n");
				sql.append("       to_char(r.dt_anulacao, 'dd-mm-yyyy') dt_anulacao,\n");
				sql.append("       r.id_ifinanceira, r.id_serie, r.nr_reembolso nr_documento,\n");
				sql.append("       manu_cxa.devolve_nome_ifinanceira(r.id_ifinanceira, 'S') ds_ifinanceira,\n");
				sql.append("       faturacao.devolve_nr_documento(r.id_ifinanceira, r.id_serie, r.nr_reembolso,\n");
				sql.append("                                      'NR') documento,\n");
				sql.append("       r.observacoes,\n");
				sql.append("       to_char(null) doc_sub1,\n");
				sql.append("       to_char(null) doc_sub2,\n");
				sql.append("       r.id_doc_digital, r.mtv_doc_digital, r.dt_doc_digital,\n");
				sql.append("       to_char(r.dt_doc_digital, 'dd-mm-yyyy hh24:mi') ds_dt_doc_digital\n");
				sql.append("from   reembolso r, reembolso_det dr, contascorrentes cc\n");				
				// #joinrecebitem# adds nota_cred_det and detalhes_factura to this from list only
				// when an item is chosen; otherwise it is blanked and the refund block joins only
				// its own tables.
				sql.append("       #joinrecebitem#\n");				

				sql.append("where  r.id_doc_digital is not null\n");
				sql.append("and    cc.nr_conta      = r.nr_conta\n");
				sql.append("and    r.id_ifinanceira = dr.id_ifinanceira\n");
				sql.append("and    r.id_serie       = dr.id_serie\n");
				sql.append("and    r.nr_reembolso   = dr.nr_reembolso\n");				
				// Kept apart from #itemconta# because a refund needs the extra join conditions
				// built later. Replacing #itemconta# does not touch it, since the character after
				// itemconta differs.
				sql.append("#itemconta_reembolso#\n");				
				sql.append(identificacaoIndividuoFiltro);
				union = true;
			}
		}
		
		// When no block was appended (no document type is enabled, or the user has none of the
		// roles above), one all-null row from dual keeps "select * from ( ... )" valid. Its column
		// names match the real blocks, so the outer filters still resolve. Because of the outer
		// filters, that row normally drops out.
		if (!union) {
			sql.append("select null id, null tipo, null ds_tipo,\n");
			sql.append("       null tipo_doc,\n");
			sql.append("       null nr_conta, null dt_criacao,\n");
			sql.append("       null cd_estado, null ds_estado,\n");
			sql.append("       null dt_anulacao,\n");
			sql.append("       null id_ifinanceira, null id_serie, null nr_documento,\n");
			sql.append("       null ds_ifinanceira,\n");
			sql.append("       null documento,\n");
			sql.append("       null observacoes,\n");
			sql.append("       null doc_sub1,\n");
			sql.append("       null doc_sub2,\n");
			sql.append("       null id_doc_digital, null mtv_doc_digital, null dt_doc_digital,\n");
			sql.append("       null ds_dt_doc_digital\n");		
			sql.append("from   dual\n");							
		}		
		// where 1 = 1 lets each filter below start with and, whatever combination is present.
		sql.append(") where 1 = 1\n");
		
			
		// The codes match the tipo literals of the blocks (F, R, NC, RN, NR); T adds nothing.
		if (filtroTipo != null && !filtroTipo.equals("T")) {
			sql.append("and tipo = " + toSQLLiteral(filtroTipo) + "\n");
		}
		
		// -1 is the "no financial institution" choice and adds no restriction.
		if (filtroIFinanceira != null && !new Long(-1).equals(filtroIFinanceira)) {
			sql.append("and id_ifinanceira = " + filtroIFinanceira + "\n");
		}
		
		// The institution is derived per row from the account number through a database function.
		if (filtroInstituicao != null) {
			sql.append("and manu_cxa.devolve_cd_instituic_conta(nr_conta) = " + filtroInstituicao + "\n");
		}
		
		if (filtroContaCorrente != null) {
			sql.append("and nr_conta = " + filtroContaCorrente + "\n");
		}
		
		if (filtroDestinatario != null && !filtroDestinatario.equals("T")) {
			sql.append("and tipo_doc = " + toSQLLiteral(filtroDestinatario) + "\n");
		}
		
		// T, or a null left behind by a clear request, adds no date restriction.
		if (filtroTipoDataPedido != null && !"T".equals(filtroTipoDataPedido)) {
			if ("E".equals(filtroTipoDataPedido)) {
				
				// With E and only one of the two dates filled, no date filter is added.
				if (filtroDataPedidoDe != null && filtroDataPedidoAte != null) {
					// BETWEEN is inclusive at both ends. Both dates are parsed as dd/mm/yyyy,
					// which is the format the "date" constraint is expected to deliver; the end
					// date counts up to its last second.
					sql.append("and dt_criacao between to_date(" + toSQLLiteral(filtroDataPedidoDe) + ", 'dd/mm/yyyy')\n");
					sql.append("                   and to_date(" + toSQLLiteral(filtroDataPedidoAte + " 23:59:59") + ", 'dd/mm/yyyy hh24:mi:ss')\n");
				}
				
			}
			else if ("M".equals(filtroTipoDataPedido)) {
				// The lower bound is today minus one calendar month, cut to the day by the
				// dd/mm/yyyy format, so the range starts at midnight and runs to sysdate. Calendar
				// clamps the day, so on the 31st after a 30-day month the range starts on the
				// 30th.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, -1);
				
				String data = DateUtils.simpleDateToString(calendar.getTime());
			
				sql.append("and dt_criacao between to_date('" + data + "', 'dd/mm/yyyy') and sysdate\n");
			}
			else if ("3M".equals(filtroTipoDataPedido)) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, -3);
				
				String data = DateUtils.simpleDateToString(calendar.getTime());
			
				sql.append("and dt_criacao between to_date('" + data + "', 'dd/mm/yyyy') and sysdate\n");
			}
			else if ("A".equals(filtroTipoDataPedido)) {
				Calendar calendar = Calendar.getInstance();
				// A counts 365 days back, not one calendar year, so across a 29 February the range
				// starts one day after the same date a year earlier.
				calendar.add(Calendar.DAY_OF_YEAR, -365);
				
				String data = DateUtils.simpleDateToString(calendar.getTime());
			
				sql.append("and dt_criacao between to_date('" + data + "', 'dd/mm/yyyy') and sysdate\n");
			}
		}
		
		String sqlStr = sql.toString();
		
		// With an item chosen, every #itemconta# becomes an item_conta filter and the refund block
		// gets the extra tables and join conditions. Otherwise all three placeholders become a
		// blank, so the SQL stays valid.
		if (filtroItem != null) {			
			StringBuffer filtro = new StringBuffer();
			// These conditions tie the refund's account and each detail row's nr_recebimento to
			// credit-note detail rows, and those rows to the invoiced line whose item_conta must
			// match.
			filtro.append("and    dnc.nr_conta            = r.nr_conta\n");
			filtro.append("and    dnc.nr_recebimento      = dr.nr_recebimento\n");
			filtro.append("and    dnc.id_ifinanceira_fact = dfact.id_ifinanceira\n");
			filtro.append("and    dnc.id_serie_fact       = dfact.id_serie\n");
			filtro.append("and    dnc.nr_factura          = dfact.nr_factura\n");
			filtro.append("and    dnc.nr_item_fact        = dfact.nr_item\n");
			filtro.append("and    dfact.item_conta        = " + toSQLLiteral(filtroItem) + "\n");
			
			// String.replace replaces every occurrence, so one call covers each block that carries
			// the placeholder.
			sqlStr = sqlStr.replace("#itemconta#", "and    item_conta = " + toSQLLiteral(filtroItem));
			sqlStr = sqlStr.replace("#joinrecebitem#", ", nota_cred_det dnc, detalhes_factura dfact");
			sqlStr = sqlStr.replace("#itemconta_reembolso#", filtro);

		}else{
			sqlStr = sqlStr.replace("#itemconta#", " ");
			sqlStr = sqlStr.replace("#joinrecebitem#", " ");
			sqlStr = sqlStr.replace("#itemconta_reembolso#", " ");
		}
		
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sqlStr, SQLDialect.ORACLE);
		// All rows are read at once and kept as a list keyed by the ID column. This list replaces
		// any earlier one in the session, so counts and zips work on the last listing shown.
		listaDocumentosFacturacao = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID", ds.query().asList(), ds.getAttributesDefinition());
		context.getSession().addAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET, listaDocumentosFacturacao);
				
		return listaDocumentosFacturacao;
	}
	
	/**
	 * Reads the configured maximum number of documents allowed in one download.
	 */
	public Integer getMaxDocumentsToDownload() throws ConfigurationException {
		return FacturasNetConfiguration.getInstance().getNumMaxDocumentosDownload();
	}
	
	/**
	 * True for aluno, candidato, docente or entidade; a user who is only funcionario is not in
	 * individual mode, which drives the default date mode and the account restriction of the grid.
	 */
	public boolean getModoIndividuo() throws NetpaUserPreferencesException, ConfigurationException {
		NetpaPreferences netPAUser = NetpaUserPreferences.getUserPreferences(context);		
		return netPAUser.isAluno() || netPAUser.isCandidato() || netPAUser.isDocente() || netPAUser.isEntidade();
	}
	
	/**
	 * Counts the rows of the list stored by the last documentosFacturacao call, so the grid must
	 * have been loaded in this session first.
	 */
	@OnAJAX("numberDocumentsDownload")
	public Integer getNumberDocumetsToDownload() throws DataSetException{
		ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = (ListDataSet<GenericBeanAttributes>)context.getSession().getAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET);
		return listaDocumentosFacturacao.query().asList().size();
	}
	
	/**
	 * The codes are the ones the query's date filter handles: T all, M one month, 3M three months,
	 * A 365 days, E between two dates.
	 */
	public List<Option<String>> getOpcoesFiltroDataPedido() throws DataSetException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("M", messages.get("mes")));
		result.add(new Option<String>("3M", messages.get("tresMeses")));		
		result.add(new Option<String>("A", messages.get("ano")));
		result.add(new Option<String>("E", messages.get("entreDatas")));
		
		return result;
	}
	
	/**
	 * C and E match the tipo_doc values that decode sets in each block; T adds no filter.
	 */
	public List<Option<String>> getOpcoesFiltroDestinatario() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("C", messages.get("cliente")));
		result.add(new Option<String>("E", messages.get("entidadePagadora")));		
		return result;
	}
	
	/**
	 * Builds the item combo from the items on the user's accounts, skipping items of type J.
	 * Labels read formatted lectivo, two spaces, description and the item code in brackets. Unlike
	 * the grid, the account restriction always applies here, also for a funcionario. Users with
	 * none of the roles get null.
	 */
	@OnAJAX("opcoesFiltroItems")
	public IJSONResponse getOpcoesFiltroItems() throws HibernateException, NetpaUserPreferencesException, ConfigurationException, DataSetException {
		NetpaPreferences netPAUser = NetpaUserPreferences.getUserPreferences(context);
		if (netPAUser != null && (netPAUser.isAluno() || netPAUser.isCandidato() || netPAUser.isDocente()
				|| netPAUser.isFuncionario()|| netPAUser.isEntidade())) {
			
			String identificacaoIndividuoSQL = getIdentificacaoIndividuo( netPAUser );
			
			StringBuffer sql = new StringBuffer();
			// distinct in the outer select folds items that appear on several of the user's
			// accounts into one option.
			sql.append("select distinct id, cd_lectivo, ds_item\n");
			sql.append("from  (select icc.item_conta id, icc.cd_lect_alu cd_lectivo,\n");
			sql.append("              calc.lect_formatado(icc.cd_lect_alu) ||'  '||\n");
			sql.append("              icc.ds_item ||' ('|| icc.item_conta ||')' ds_item\n");
			sql.append("       from   itemscc icc, contascorrentes cc\n");
			sql.append("       where  icc.nr_conta = cc.nr_conta\n");
			sql.append("       and    cd_tipo_item <> 'J'\n");
			sql.append(identificacaoIndividuoSQL);
			sql.append("       )\n");
			sql.append("order by cd_lectivo desc, ds_item asc\n");
			
			
			SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql.toString(), SQLDialect.ORACLE);
			JSONResponseDataSetComboBox<GenericBeanAttributes> json = new JSONResponseDataSetComboBox<GenericBeanAttributes>(context, ds, "DS_ITEM");
			// setNoSort keeps the SQL order: newest lectivo first, then description.
			json.setNoSort(true);
			return json;
		}
		return null;
	}
	
	/**
	 * Offers only the types whose query blocks are enabled, using the same configuration flags and
	 * tipo codes as getListaDocumentosDataSet.
	 */
	public List<Option<String>> getOpcoesFiltroTipos() throws ConfigurationException {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("T", messages.get("todos")));
		if (CXAConfiguration.getInstance().getDisponibilizarFatura()){
			result.add(new Option<String>("F", messages.get("factura")));
		}
		if (CXAConfiguration.getInstance().getDisponibilizarRecibo()){
			result.add(new Option<String>("R", messages.get("recibo")));
		}
		if (CXAConfiguration.getInstance().getDisponibilizarNotaCredito()){
			result.add(new Option<String>("NC", messages.get("notaCredito")));
		}
		if (CXAConfiguration.getInstance().getDisponibilizarReciboNotaCredito()){
			result.add(new Option<String>("RN", messages.get("reciboNotaCredito")));
		}
		if (CXAConfiguration.getInstance().getDisponibilizarNotaReembolso()){
			result.add(new Option<String>("NR", messages.get("notaReembolso")));
		}
		
		return result;
	}
	
	/**
	 * Runs on each request to normalise the bound filters: the literal text null becomes a real
	 * null, and for the date mode it becomes the default execute would also pick.
	 */
	@Init
	public void init( ) throws NetpaUserPreferencesException, ConfigurationException {
		
		if ("null".equals(filtroDataPedidoAte)) {
			filtroDataPedidoAte = null;
		}
		
		if ("null".equals(filtroDataPedidoDe)) {
			filtroDataPedidoDe = null;
		}
		
		if ("null".equals(filtroDestinatario)) {
			filtroDestinatario = null;
		}
		
		if ("null".equals(filtroItem)) {
			filtroItem = null;
		}
		
		if ("null".equals(filtroTipo)) {
			filtroTipo = null;
		}
		
		if ("null".equals(filtroTipoDataPedido)) {
			if(getModoIndividuo()){
				filtroTipoDataPedido = "T";
			}else{
				filtroTipoDataPedido = "M";
			}
		}
		
		if ("null".equals(filtroIFinanceira)) {
			filtroIFinanceira = null;
		}
		
		if ("null".equals(filtroContaCorrente)) {
			filtroContaCorrente = null;
		}
		
		// On a clear request each filter missing from the request parameters is reset to null, so
		// session-kept values from earlier searches do not carry into the new one; filters the
		// request does send keep their values.
		if (Boolean.TRUE.equals(limpar)) {
			if (context.getRequest().getParameter("filtroDataPedidoAte") == null) {
				filtroDataPedidoAte = null;
			}
			
			if (context.getRequest().getParameter("filtroDataPedidoDe") == null) {
				filtroDataPedidoDe = null;
			}
			
			if (context.getRequest().getParameter("filtroDestinatario") == null) {
				filtroDestinatario = null;
			}
			
			if (context.getRequest().getParameter("filtroItem") == null) {
				filtroItem = null;
			}
			
			if (context.getRequest().getParameter("filtroTipo") == null) {
				filtroTipo = null;
			}
			
			// A date mode reset to null here is set to T or M by execute.
			if (context.getRequest().getParameter("filtroTipoDataPedido") == null) {
				filtroTipoDataPedido = null;
			}
			
			if (context.getRequest().getParameter("filtroIFinanceira") == null) {
				filtroIFinanceira = null;
			}
			
			if (context.getRequest().getParameter("filtroContaCorrente") == null) {
				filtroContaCorrente = null;
			}
		}
	}

	/**
	 * Starts the zip export of the stored listing once per session and returns the same process on
	 * later calls. The method is synchronized on this instance, so two calls on the same object
	 * cannot both create a process.
	 */
	@OnAJAX("batchProcess")
	public synchronized ServerProcessResult startBatchExport() {
		ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess = null;
		
		Object sessionPropertyProcess = context.getSession().getAttribute("zipDocumentosFacturacaoProcess");
		if(sessionPropertyProcess == null){
			ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = (ListDataSet<GenericBeanAttributes>)context.getSession().getAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET);
			
			// The process works on the list stored by the last documentosFacturacao call and stays
			// in the session until downloadAllDocs hands over its zip.
			zipDocumentosFacturacaoProcess = new ZipDocumentosFacturacaoProcess(listaDocumentosFacturacao, repositoryManager);
			zipDocumentosFacturacaoProcess.execute();
			
			context.getSession().addAttribute("zipDocumentosFacturacaoProcess", zipDocumentosFacturacaoProcess);
		}else{
			zipDocumentosFacturacaoProcess = (ZipDocumentosFacturacaoProcess)sessionPropertyProcess;
		}
		
	 	return zipDocumentosFacturacaoProcess;
	}
	
}
