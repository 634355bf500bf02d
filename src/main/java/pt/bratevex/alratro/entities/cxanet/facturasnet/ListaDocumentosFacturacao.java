/*
 * Builds the page that lists the logged-in student's billing documents. It runs one UNION query
 * over four document sources, filters it with form parameters kept in the session, and serves the
 * rows to a grid over AJAX. init normalises the filter values and execute fills default "T"
 * values. getDocumentosFacturacao then builds and runs the query through
 * getListaDocumentosDataSet, which also stores the resulting list in the session under a fixed
 * key. numberDocumentsDownload counts that stored list and startBatchExport hands it to a
 * ZipDocumentosFacturacaoProcess, which is also kept in the session. doDownloadAllDocuments
 * streams that process's zip and then clears it, so the grid query must run before a count or
 * export, and an export must start before a download returns anything.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.alratro.InjectAluno;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ServerProcessResult;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConcatenateFields;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.cxanet.facturasnet.batchprocess.ZipDocumentosFacturacaoProcess;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DataAnulacaoCalcField;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DetalheDocFactCalcField;
import pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields.DocumentoDigitalCalcField;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Lista Documentos de Facturação", service = "FacturasService")
@View(target = "cxanet/facturacao/listadocumentosfacturacao.jsp")
@AccessControl(groups = "alunos,alunosLeccionamento,alumni,candidatos")
public class ListaDocumentosFacturacao {

	/**
	 * Gives the request and session to every method here. getDocumentosFacturacao also receives a
	 * context argument, but its calculated field is built from this field.
	 */
	@Context
	protected IDIFContext context;

	// Filtros
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoAte;
	/**
	 * Day string parsed with the DD/MM/YYYY mask, like filtroDataPedidoAte. Both are read only
	 * when filtroTipoDataPedido is "E" and both are non-null. Because they are session-scoped they
	 * persist across requests until init clears them.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", constraints = "date", scope = ParameterScope.SESSION)
	protected String filtroDataPedidoDe;
	/**
	 * Compared with TIPO_DOC, which each query branch sets to 'C' when CD_ENTIDADE is null and 'E'
	 * otherwise. Null or "T" adds no condition.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected String filtroDestinatario;
	/**
	 * A non-null value switches the query into item mode, where the placeholders become item_conta
	 * conditions. The IDs offered by getOpcoesFiltroItems are Item_Conta values.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected String filtroItem;
	/**
	 * Compared with the TIPO literal each UNION branch emits: 'F', 'NC', 'NR' or 'R'. Null or "T"
	 * adds no condition.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	protected String filtroTipo;
	/**
	 * Selects the date window: "T", "M", "3M", "A" or "E". The rule names the two explicit date
	 * parameters as depending on the value "E", which is the only value for which
	 * getListaDocumentosDataSet reads them.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao", scope = ParameterScope.SESSION)
	@Rule(ruleId = "dependent", parameters = "filtroDataPedidoDe,filtroDataPedidoAte", value = "E")
	protected String filtroTipoDataPedido;

	/**
	 * Not session-scoped, so it only affects the request that carries it. When true, init drops
	 * every session filter that this request did not send.
	 */
	@Parameter(linkToForm = "pesquisaDocumentosFacturacao")
	protected Boolean limpar;

	/**
	 * Its getSession() supplies the session that both SQL queries in this class run on.
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;

	/**
	 * The student code and course code from this user's id are spliced into every query branch.
	 * This limits rows to current accounts belonging to that student in that course.
	 */
	@InjectAluno
	AlunoUser aluno;

	/**
	 * Supplies the labels for the filter option lists and is passed to DetalheDocFactCalcField for
	 * the detail column.
	 */
	@InjectMessages
	Map<String, String> messages;

	/**
	 * Handed unchanged to each ZipDocumentosFacturacaoProcess that startBatchExport creates.
	 */
	@Inject
	IDocumentRepositoryManager repositoryManager;

	/**
	 * Session key that getListaDocumentosDataSet writes, and that getNumberDocumetsToDownload and
	 * startBatchExport read. All three use this field, so the key only needs changing here.
	 */
	private String LISTA_DOCUMENTOS_FACTURACAO_DATA_SET = "DocumentosFacturacaoDataSet";


	/**
	 * Returns null when no export process is in the session, for example before batchProcess has
	 * been called or after a previous download. Otherwise it names the file with the current
	 * date-time plus ".zip", attaches the process's zip stream, and removes the process. A second
	 * call in a row therefore returns null.
	 */
	@OnDocument("downloadAllDocs")
	protected IDocumentResponse doDownloadAllDocuments() throws DataSetException, DocumentRepositoryException,
	IOException {
		DocumentResponseGenericImpl response = null;
		ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess = (ZipDocumentosFacturacaoProcess) context.getSession().getAttribute("zipDocumentosFacturacaoProcess");

		if (zipDocumentosFacturacaoProcess != null) {
			response = new DocumentResponseGenericImpl("Documentos de Facturação_" + DateUtils.simpleDateTimeToString(Calendar.getInstance().getTime()) + ".zip", "application/zip");
			response.setData(zipDocumentosFacturacaoProcess.getZipPackagerUtil().getZipFileStream());

			// Setting the attribute to null makes the next startBatchExport build a fresh process
			// instead of returning this one, whose zip has already been handed out.
			context.getSession().addAttribute("zipDocumentosFacturacaoProcess", null);
		}

		return response;
	}

	/**
	 * Replaces null selection filters with "T", so values that init cleared (literal "null"
	 * strings or a limpar request) mean no restriction. The date bounds and filtroItem stay null,
	 * and null already means no restriction for them in the query builder.
	 */
	@Execute
	public void execute() throws DataSetException {

		if (filtroTipoDataPedido == null) {
			filtroTipoDataPedido = "T";
		}

		if (filtroDestinatario == null) {
			filtroDestinatario = "T";
		}

		if (filtroTipo == null) {
			filtroTipo = "T";
		}
	}

	/**
	 * Rebuilds and reruns the query on every call, so each grid load also replaces the list stored
	 * in the session. The fields array fixes which raw columns are sent. Each calculated field
	 * adds a derived column under the given name, computed per row by the named class.
	 */
	@OnAJAX("documentosFacturacao")
	public IJSONResponse getDocumentosFacturacao(IDIFContext context) throws HibernateException,
	IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException,
	ALRATROException, ConfigurationException {

		JSONResponseDataSetGrid<GenericBeanAttributes> response =
				new JSONResponseDataSetGrid<GenericBeanAttributes>(getListaDocumentosDataSet());

		String fields [] = new String[] {"DS_TIPO", "DT_CRIACAO", "DS_ESTADO", "DT_ANULACAO", "DOCUMENTO", "OBSERVACOES"};
		response.setFields(fields );
		response.addCalculatedField("DataAnulacaoCalcField", new DataAnulacaoCalcField());
		response.addCalculatedField("DocumentoDigitalCalcField", new DocumentoDigitalCalcField(this.context.getSession()));
		// Joins DOC_SUB1 and DOC_SUB2 with ", ". Refund-note and receipt rows select TO_CHAR(NULL)
		// for both columns.
		response.addCalculatedField("DocumentosSubCalcField", new ConcatenateFields("DOC_SUB1,DOC_SUB2", ", "));
		response.addCalculatedField("DetalheDocFactCalcField", new DetalheDocFactCalcField(messages));

		return response;
	}

	/**
	 * Builds the statement text, appends the active filters to the outer "WHERE 1 = 1", resolves
	 * the three placeholders and runs the query. It then wraps the rows in a list keyed by ID and
	 * stores that list in the session before returning it.
	 */
	private ListDataSet<GenericBeanAttributes> getListaDocumentosDataSet() throws HibernateException,
	IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, DataSetException,
	ALRATROException, ConfigurationException {
		ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = null;
		SQLDataSet ds;
		// Has four DISTINCT branches tagged TIPO 'F', 'NC', 'NR' and 'R'. Each projects the same
		// columns in the same order, which UNION requires; the 'NR' and 'R' branches pad
		// DOC_SUB1/DOC_SUB2 with TO_CHAR(NULL) to keep the count and types aligned. Every branch
		// keeps only rows whose ID_DOC_DIGITAL is not null and exposes that value as ID. The outer
		// SELECT lets the filters refer to the aliases TIPO, TIPO_DOC and DT_CRIACAO uniformly.
		// #ITEMCONTA# appears in three branches, while #JOINRECEBITEM# and #ITEMCONTA_REEMBOLSO#
		// appear only in the 'NR' branch.
		String sql = "SELECT *\n  FROM (SELECT DISTINCT  F.ID_DOC_DIGITAL AS ID,'F' TIPO,\n"
				+ "                        'Factura' DS_TIPO,\n"
				+ "                        DECODE(CD_ENTIDADE, NULL, 'C', 'E') TIPO_DOC,\n"
				+ "                        f.NR_CONTA,\n"
				+ "                        DT_CRIACAO,\n"
				+ "                        f.CD_ESTADO ESTADO,\n"
				+ "                        CALC.DESC_ESTADO_DOC(F.CD_ESTADO, 'F') AS DS_ESTADO,\n"
				+ "                        TO_CHAR(DT_ANULACAO,'DD-MM-YYYY') AS DT_ANULACAO,\n"
				+ "                        F.ID_IFINANCEIRA,\n"
				+ "                        F.ID_SERIE,\n"
				+ "                        F.NR_FACTURA NR_DOCUMENTO,\n"
				+ "                        MANU_CXA.DEVOLVE_NOME_IFINANCEIRA(F.ID_IFINANCEIRA,\n"
				+ "                                                          'S') DS_IFINANCEIRA,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(F.ID_IFINANCEIRA,\n"
				+ "                                                       F.ID_SERIE,\n"
				+ "                                                       F.NR_FACTURA,\n"
				+ "                                                       'F') DOCUMENTO,\n"
				+ "                        DS_OBSERVACOES OBSERVACOES,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(F.ID_IFINANCEIRA_DOC_SUB1,\n"
				+ "                                                       ID_SERIE_DOC_SUB1,\n"
				+ "                                                       NR_DOC_SUB1,\n"
				+ "                                                       TIPO_DOC_SUB1) DOC_SUB1,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(F.ID_IFINANCEIRA_DOC_SUB2,\n"
				+ "                                                       ID_SERIE_DOC_SUB2,\n"
				+ "                                                       NR_DOC_SUB2,\n"
				+ "                                                       TIPO_DOC_SUB2) DOC_SUB2,\n"
				+ "                        ID_DOC_DIGITAL,\n"
				+ "                        DT_DOC_DIGITAL,\n"
				+ "                        TO_CHAR(DT_DOC_DIGITAL, 'DD-MM-YYYY HH24:MI') DS_DT_DOC_DIGITAL,\n"
				+ "                        MTV_DOC_DIGITAL\n"
				+ "          FROM FACTURAS               F,\n"
				+ "               CXA.t_Detalhes_Factura DF,\n"
				+ "               CXA.t_Contascorrentes  CC\n"
				+ "         WHERE CC.NR_CONTA = F.Nr_Conta\n"
				+ "           AND CC.Cd_Aluno = "+aluno.getAluno().getId().getCodeAluno().toString()+"\n"
				+ "           and cc.cd_curso = "+aluno.getAluno().getId().getCodeCurso().toString()+"\n"
				+ "           AND F.ID_DOC_DIGITAL IS NOT NULL\n"
				+ "\n"
				+ "           AND F.NR_FACTURA = DF.NR_FACTURA\n"
				+ "           AND F.ID_SERIE = DF.ID_SERIE\n"
				+ "           AND F.ID_IFINANCEIRA = DF.ID_IFINANCEIRA\n"
				+ "           #ITEMCONTA# \n"
				+ "\n"
				+ "        UNION\n"
				+ "\n"
				+ "        SELECT DISTINCT  NC.ID_DOC_DIGITAL AS ID, 'NC' TIPO,\n"
				+ "                        'Nota de crédito' DS_TIPO,\n"
				+ "                        DECODE(NC.CD_ENTIDADE, NULL, 'C', 'E') TIPO_DOC,\n"
				+ "                        NC.NR_CONTA,\n"
				+ "                        NC.DT_CRIACAO,\n"
				+ "                        NC.ESTADO,\n"
				+ "                        CALC.DESC_ESTADO_DOC(NC.ESTADO, 'F') AS DS_ESTADO,\n"
				+ "                        TO_CHAR(NC.DT_ANULACAO,'DD-MM-YYYY') AS DT_ANULACAO,\n"
				+ "                        NC.ID_IFINANCEIRA,\n"
				+ "                        NC.ID_SERIE,\n"
				+ "                        NC.NR_NOTA_CRED NR_DOCUMENTO,\n"
				+ "                        MANU_CXA.DEVOLVE_NOME_IFINANCEIRA(NC.ID_IFINANCEIRA,\n"
				+ "                                                          'S') DS_IFINANCEIRA,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(NC.ID_IFINANCEIRA,\n"
				+ "                                                       NC.ID_SERIE,\n"
				+ "                                                       NC.NR_NOTA_CRED,\n"
				+ "                                                       'NC') DOCUMENTO,\n"
				+ "                        NC.OBSERVACOES,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(NC.ID_IFINANCEIRA_DOC_SUB1,\n"
				+ "                                                       NC.ID_SERIE_DOC_SUB1,\n"
				+ "                                                       NC.NR_DOC_SUB1,\n"
				+ "                                                       NC.TIPO_DOC_SUB1) DOC_SUB1,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(NC.ID_IFINANCEIRA_DOC_SUB2,\n"
				+ "                                                       NC.ID_SERIE_DOC_SUB2,\n"
				+ "                                                       NC.NR_DOC_SUB2,\n"
				+ "                                                       NC.TIPO_DOC_SUB2) DOC_SUB2,\n"
				+ "                        NC.ID_DOC_DIGITAL,\n"
				+ "                        NC.DT_DOC_DIGITAL,\n"
				+ "                        TO_CHAR(NC.DT_DOC_DIGITAL, 'DD-MM-YYYY HH24:MI') DS_DT_DOC_DIGITAL,\n"
				+ "                        NC.MTV_DOC_DIGITAL\n"
				+ "          FROM NOTA_CRED              NC,\n"
				+ "               CXA.t_Contascorrentes  CC,\n"
				+ "               CXA.t_Nota_Cred_Det    NCD,\n"
				+ "               CXA.T_FACTURAS         F,\n"
				+ "               CXA.t_Detalhes_Factura DF\n"
				+ "         WHERE CC.NR_CONTA = NC.NR_CONTA\n"
				+ "           AND CC.Cd_Aluno = "+aluno.getAluno().getId().getCodeAluno().toString()+"\n"
				+ "           and cc.cd_curso = "+aluno.getAluno().getId().getCodeCurso().toString()+"\n"
				+ "\n"
				+ "           AND NCD.Nr_Nota_Cred = NC.Nr_Nota_Cred\n"
				+ "           AND NCD.ID_IFINANCEIRA = NC.Id_Ifinanceira\n"
				+ "           AND NCD.ID_SERIE = NC.ID_SERIE\n"
				+ "           AND NC.ID_IFINANCEIRA_FACT = F.ID_IFINANCEIRA\n"
				+ "           AND NC.ID_SERIE_FACT = F.Id_Serie\n"
				+ "           AND NC.NR_FACTURA = F.NR_FACTURA\n"
				+ "           AND F.NR_FACTURA = DF.NR_FACTURA\n"
				+ "           AND F.ID_SERIE = DF.ID_SERIE\n"
				+ "           AND F.ID_IFINANCEIRA = DF.ID_IFINANCEIRA\n"
				+ "           #ITEMCONTA# \n"
				+ "          AND NC.ID_DOC_DIGITAL IS NOT NULL\n"
				+ "\n"
				+ "        UNION\n"
				+ "\n"
				+ " SELECT DISTINCT R.ID_DOC_DIGITAL AS ID, 'NR' TIPO,\n"
				+ "             'Nota de reembolso' DS_TIPO,\n"
				+ "             DECODE(R.CD_ENTIDADE, NULL, 'C', 'E') TIPO_DOC,\n"
				+ "             R.NR_CONTA,\n"
				+ "             R.DT_EMISSAO DT_CRIACAO,\n"
				+ "             R.ESTADO,\n"
				+ "             CALC.DESC_ESTADO_DOC(R.ESTADO, 'F') AS DS_ESTADO,\n"
				+ "             TO_CHAR(R.DT_ANULACAO,'DD-MM-YYYY') AS DT_ANULACAO,\n"
				+ "             R.ID_IFINANCEIRA,\n"
				+ "             R.ID_SERIE,\n"
				+ "             R.NR_REEMBOLSO NR_DOCUMENTO,\n"
				+ "             MANU_CXA.DEVOLVE_NOME_IFINANCEIRA(R.ID_IFINANCEIRA, 'S') DS_IFINANCEIRA,\n"
				+ "             FATURACAO.DEVOLVE_NR_DOCUMENTO(R.ID_IFINANCEIRA,\n"
				+ "                                            R.ID_SERIE,\n"
				+ "                                            R.NR_REEMBOLSO,\n"
				+ "                                            'NR') DOCUMENTO,\n"
				+ "             R.OBSERVACOES,\n"
				+ "             TO_CHAR(NULL) DOC_SUB1,\n"
				+ "             TO_CHAR(NULL) DOC_SUB2,\n"
				+ "             R.ID_DOC_DIGITAL,\n"
				+ "             R.DT_DOC_DIGITAL,\n"
				+ "             TO_CHAR(R.DT_DOC_DIGITAL, 'DD-MM-YYYY HH24:MI') DS_DT_DOC_DIGITAL,\n"
				+ "             R.MTV_DOC_DIGITAL\n"
				+ "        FROM REEMBOLSO R, CXA.t_Contascorrentes CC,\n"
				+ "         cxa.t_reembolso_det DR  #JOINRECEBITEM# \n"
				+ "       WHERE cc.nr_conta = R.Nr_Conta\n"
				+ "\n"
				+ "         AND R.Nr_Reembolso = DR.Nr_Reembolso\n"
				+ "         AND R.ID_SERIE = DR.ID_SERIE\n"
				+ "         AND R.ID_IFINANCEIRA = DR.ID_IFINANCEIRA\n"
				+ "\n"
				+ "         AND cc.cd_aluno = "+aluno.getAluno().getId().getCodeAluno().toString()+"\n"
				+ "         and cc.cd_curso = "+aluno.getAluno().getId().getCodeCurso().toString()+"\n"
				+ "         and R.ID_DOC_DIGITAL IS NOT NULL\n"
				+ "\n"
				+ "         #ITEMCONTA_REEMBOLSO# "
				+ "        UNION\n"
				+ "\n"
				+ "        SELECT DISTINCT R.ID_DOC_DIGITAL AS ID, 'R' TIPO,\n"
				+ "                        'Recibo' DS_TIPO,\n"
				+ "                        DECODE(CD_ENTIDADE, NULL, 'C', 'E') TIPO_DOC,\n"
				+ "                        R.NR_CONTA,\n"
				+ "                        DT_EMISSAO DT_CRIACAO,\n"
				+ "                        R.CD_ESTADO,\n"
				+ "                        CALC.DESC_ESTADO_DOC(R.CD_ESTADO, 'M') AS DS_ESTADO,\n"
				+ "                        TO_CHAR(DT_ANULACAO,'DD-MM-YYYY') AS DT_ANULACAO,\n"
				+ "                        R.ID_IFINANCEIRA,\n"
				+ "                        R.ID_SERIE,\n"
				+ "                        R.NR_RECIBO NR_DOCUMENTO,\n"
				+ "                        MANU_CXA.DEVOLVE_NOME_IFINANCEIRA(R.ID_IFINANCEIRA,\n"
				+ "                                                          'S') DS_IFINANCEIRA,\n"
				+ "                        FATURACAO.DEVOLVE_NR_DOCUMENTO(R.ID_IFINANCEIRA,\n"
				+ "                                                       R.ID_SERIE,\n"
				+ "                                                       R.NR_RECIBO,\n"
				+ "                                                       'R') DOCUMENTO,\n"
				+ "                        DS_OBSERVACOES OBSERVACOES,\n"
				+ "                        TO_CHAR(NULL) DOC_SUB1,\n"
				+ "                        TO_CHAR(NULL) DOC_SUB2,\n"
				+ "                        ID_DOC_DIGITAL,\n"
				+ "                        DT_DOC_DIGITAL,\n"
				+ "                        TO_CHAR(DT_DOC_DIGITAL, 'DD-MM-YYYY HH24:MI') DS_DT_DOC_DIGITAL,\n"
				+ "                        MTV_DOC_DIGITAL\n"
				+ "          FROM RECIBOS R, CXA.t_Contascorrentes CC, CXA.t_Detalhes_Recibo DR\n"
				+ "         WHERE cc.nr_conta = r.nr_conta\n"
				+ "           and cc.cd_aluno = "+aluno.getAluno().getId().getCodeAluno().toString()+"\n"
				+ "           and cc.cd_curso = "+aluno.getAluno().getId().getCodeCurso().toString()+"\n"
				+ "\n"
				+ "           AND DR.Nr_Recibo = R.NR_RECIBO\n"
				+ "           AND DR.ID_IFINANCEIRA = R.Id_Ifinanceira\n"
				+ "           AND DR.Id_Serie = R.ID_SERIE\n"
				+ "           AND R.ID_DOC_DIGITAL is not null\n"
				+ "           #ITEMCONTA#  \n"
				+ "        ) WHERE 1 = 1"
				;

		// "T", null or any unrecognised value adds no date condition. With "E", a missing bound
		// also adds nothing, so filtering on an explicit range needs both dates.
		if (filtroTipoDataPedido != null && !"T".equals(filtroTipoDataPedido)) {
			if ("E".equals(filtroTipoDataPedido)) {
				if (filtroDataPedidoDe != null && filtroDataPedidoAte != null) {
					// The "De" bound is midnight of its day and the "Ate" bound the last second of
					// its day. For example, 10/03/2024 matches up to 10/03/2024 23:59:59.
					sql += " AND DT_CRIACAO BETWEEN TO_DATE('" + filtroDataPedidoDe.replace("'", "''") + "', 'DD/MM/YYYY') AND TO_DATE('" + filtroDataPedidoAte.replace("'", "''") + " 23:59:59', 'DD/MM/YYYY HH24:MI:SS')  ";
				}
			} else {
				// Each relative window starts at midnight of a computed day and ends at SYSDATE.
				// The day comes from DateUtils.simpleDateToString and must match the DD/MM/YYYY
				// mask given to TO_DATE. For "M", Calendar clamps the day when the previous month
				// is shorter: on 31/05 the window starts at 30/04 00:00.
				if ("M".equals(filtroTipoDataPedido)) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MONTH, -1);
					sql += " AND DT_CRIACAO BETWEEN TO_DATE('" + DateUtils.simpleDateToString(calendar.getTime()) + "', 'DD/MM/YYYY') AND SYSDATE  ";
				} else if ("3M".equals(filtroTipoDataPedido)) {
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.MONTH, -3);
					sql += " AND DT_CRIACAO BETWEEN TO_DATE('" + DateUtils.simpleDateToString(calendar.getTime()) + "', 'DD/MM/YYYY') AND SYSDATE  ";
				} else if ("A".equals(filtroTipoDataPedido)) {
					Calendar calendar = Calendar.getInstance();
					// "A" subtracts 365 days, not one calendar year. On 01/03/2024 the window
					// starts on 02/03/2023, because the span back to 01/03/2023 includes
					// 29/02/2024 and is 366 days.
					calendar.add(Calendar.DAY_OF_YEAR, -365);
					sql += " AND DT_CRIACAO BETWEEN TO_DATE('" + DateUtils.simpleDateToString(calendar.getTime()) + "', 'DD/MM/YYYY') AND SYSDATE  ";
				}
			}
		}

		// The value is quoted and its single quotes are doubled, so only 'C' or 'E' can match
		// TIPO_DOC rows.
		if (filtroDestinatario != null && !filtroDestinatario.equals("T")) {
			sql += " AND TIPO_DOC = '" + filtroDestinatario.replace("'", "''") + "'";
		}

		// Matches one of the four branch tags, using the same quoting as the destination filter.
		if (filtroTipo != null && !filtroTipo.equals("T")) {
			sql += " AND TIPO = '" + filtroTipo.replace("'", "''") + "'";
		}

		// In item mode, the three invoice-detail branches get an item_conta condition. The refund
		// branch has no invoice-detail table, so it is joined to one instead. The placeholder
		// names do not overlap ("#ITEMCONTA#" never matches inside "#ITEMCONTA_REEMBOLSO#"), so
		// the order of these replacements does not change the result.
		if(filtroItem!=null){
			// Item value is quoted and escaped so it cannot alter the statement
			String itemLiteral = "'" + filtroItem.replace("'", "''") + "'";

			// Links refund detail to credit-note detail by institution, account and recebimento
			// number, then to invoice detail by invoice, account, institution, series and item.
			// The last condition keeps only refunds whose invoice line has the chosen item_conta.
			sql = sql.replace("#ITEMCONTA_REEMBOLSO#",
					"         and r.id_ifinanceira = dnc.id_ifinanceira\n"
					+ "         and r.nr_conta = dnc.nr_conta\n"
					+ "         and dr.nr_recebimento = dnc.nr_recebimento\n\n"
					+ "         and dnc.nr_factura = dfact.nr_factura\n"
					+ "         and dnc.nr_conta = dfact.nr_conta\n"
					+ "         and dnc.ID_IFINANCEIRA_FACT = dfact.id_ifinanceira\n"
					+ "         and dnc.id_serie_fact = dfact.id_serie\n"
					+ "         and dnc.NR_ITEM_FACT = dfact.nr_item and dfact.item_conta = "+itemLiteral);


			// Introduces the dnc and dfact aliases that the conditions above use. This replacement
			// and the #ITEMCONTA_REEMBOLSO# one must happen together, or the statement would
			// reference undefined aliases or leave a placeholder in the text.
			sql = sql.replace("#JOINRECEBITEM#", ", cxa.t_nota_cred_det dnc , cxa.t_detalhes_factura dfact ");
			sql = sql.replace("#ITEMCONTA#", " AND item_conta = " + itemLiteral);
		}
		else{
			sql = sql.replace("#ITEMCONTA_REEMBOLSO#", " ");
			sql = sql.replace("#JOINRECEBITEM#", " ");
			sql = sql.replace("#ITEMCONTA#", " ");
		}

		// The Oracle dialect matches the Oracle functions in the text, such as DECODE, TO_CHAR,
		// TO_DATE and SYSDATE.
		ds = new SQLDataSet(alratro.getSession(), sql, SQLDialect.ORACLE);

		// Runs the query and materialises every row. The list is keyed by the ID column, which is
		// the ID_DOC_DIGITAL of each row.
		listaDocumentosFacturacao = new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID",
				ds.query().asList(), ds.getAttributesDefinition());

		// Overwrites any previous list, so the later count and export always work on the latest
		// filtered result.
		context.getSession().addAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET, listaDocumentosFacturacao);

		return listaDocumentosFacturacao;
	}


	/**
	 * Reads the configured maximum from the FacturasNetConfiguration singleton on each call.
	 */
	public Integer getMaxDocumentsToDownload() throws ConfigurationException {
		return FacturasNetConfiguration.getInstance().getNumMaxDocumentosDownload();
	}

	/**
	 * Counts the rows of the list stored by the last grid query. It reads only the session, so it
	 * reflects the filters in force at that query, not any change made since.
	 */
	@OnAJAX("numberDocumentsDownload")
	public Integer getNumberDocumetsToDownload() throws DataSetException {
		// The attribute is only present after documentosFacturacao has run in this session.
		ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = (ListDataSet<GenericBeanAttributes>) context.getSession().getAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET);

		return listaDocumentosFacturacao.query().asList().size();
	}

	/**
	 * The values match the cases handled in getListaDocumentosDataSet. Only "E" makes the explicit
	 * date fields take effect.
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
	 * "C" and "E" are the two values the query's DECODE assigns to TIPO_DOC.
	 */
	public List<Option<String>> getOpcoesFiltroDestinatario() {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("C", messages.get("cliente")));
		result.add(new Option<String>("E", messages.get("entidadePagadora")));

		return result;
	}

	/**
	 * Lists the distinct items on this student's current accounts for the course, excluding
	 * CD_TIPO_ITEM 'J'. Each label combines the formatted lective year, the item description and
	 * the item code in parentheses. Rows are ordered by descending CD_LECTIVO and then by label.
	 */
	@OnAJAX("opcoesFiltroItems")
	public IJSONResponse getOpcoesFiltroItems() throws MissingContextException, DataSetException,
	RuleGroupException, HibernateException, IdentityManagerException, NetpaUserPreferencesException,
	InternalFrameworkException, ALRATROException, ConfigurationException {

		String sql = "SELECT DISTINCT ID, DS_ITEM, CD_LECTIVO\n"
				+ "  FROM (\n"
				+ "\n"
				+ "        SELECT\n"
				+ "\n"
				+ "         ICC.Item_Conta id,\n"
				+ "          calc.LECT_FORMATADO(ICC.Cd_Lect_Alu) || '  ' || ICC.DS_ITEM || ' (' || ICC.Item_Conta  ||  ')' AS DS_ITEM,\n"
				+ "          ICC.Cd_Lect_Alu AS CD_LECTIVO\n"

				+ "          FROM ITEMSCC ICC, CXA.t_Contascorrentes cc\n"
				+ "         WHERE ICC.Nr_Conta = cc.nr_conta\n"
				+ "           AND CD_TIPO_ITEM <> 'J'\n"
				+" AND cc.Cd_Curso = "+aluno.getAluno().getId().getCodeCurso().toString()+"\n"
				+ " AND CC.CD_ALUNO = "+aluno.getAluno().getId().getCodeAluno().toString()+")\n"
				+" ORDER BY CD_LECTIVO DESC, DS_ITEM ASC"
				;

		// Unlike the document list, this result is not stored in the session.
		SQLDataSet ds = new SQLDataSet(alratro.getSession(), sql, SQLDialect.ORACLE);
		JSONResponseDataSetComboBox<GenericBeanAttributes> response = new JSONResponseDataSetComboBox<GenericBeanAttributes>(
				context, (IDataSet) ds, "DS_ITEM");
		// Turning sorting off keeps the ORDER BY from the statement instead of re-sorting the
		// combo labels.
		response.setNoSort(true);
		return response;
	}

	/**
	 * The values are the TIPO literals emitted by the four UNION branches.
	 */
	public List<Option<String>> getOpcoesFiltroTipos() {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<String>("T", messages.get("todos")));
		result.add(new Option<String>("F", messages.get("factura")));
		result.add(new Option<String>("NC", messages.get("notaCredito")));
		result.add(new Option<String>("NR", messages.get("notaReembolso")));
		result.add(new Option<String>("R", messages.get("recibo")));

		return result;
	}

	/**
	 * Turns the literal text "null" into a real null for each filter. Without this, filtroItem =
	 * "null" would enter item mode and look for item_conta = 'null', and "null" dates would reach
	 * TO_DATE.
	 */
	@Init
	public void init() {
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
			filtroTipoDataPedido = null;
		}

		// A clear request removes each session filter that is absent from the current request's
		// parameters. A filter the clearing form does send keeps its value.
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

			if (context.getRequest().getParameter("filtroTipoDataPedido") == null) {
				filtroTipoDataPedido = null;
			}
		}

	}

	/**
	 * Synchronized on this instance. If the session already holds a process, it is returned
	 * without starting another, so repeated calls report on the same export. Otherwise a new
	 * process is built from the stored list, executed and stored. The download later removes it.
	 */
	@OnAJAX("batchProcess")
	public synchronized ServerProcessResult startBatchExport() {
		ZipDocumentosFacturacaoProcess zipDocumentosFacturacaoProcess = null;
		Object sessionPropertyProcess = context.getSession().getAttribute("zipDocumentosFacturacaoProcess");

		if (sessionPropertyProcess == null) {
			// Uses the list from the most recent grid query, so the exported documents match the
			// filters shown at that query.
			ListDataSet<GenericBeanAttributes> listaDocumentosFacturacao = (ListDataSet<GenericBeanAttributes>) context.getSession().getAttribute(LISTA_DOCUMENTOS_FACTURACAO_DATA_SET);

			zipDocumentosFacturacaoProcess = new ZipDocumentosFacturacaoProcess(listaDocumentosFacturacao, repositoryManager);
			zipDocumentosFacturacaoProcess.execute();

			context.getSession().addAttribute("zipDocumentosFacturacaoProcess", zipDocumentosFacturacaoProcess);
		} else {
			zipDocumentosFacturacaoProcess = (ZipDocumentosFacturacaoProcess) sessionPropertyProcess;
		}

		return zipDocumentosFacturacaoProcess;
	}

}
