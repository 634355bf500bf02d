// Stand-in for the module rules' reads of paying-entity associations and requests (students' HIST_ENTIDADES, candidates'
// CAND_ENTIDADE, requests in PED_ASSOC_ENTD).
package pt.bratevex.alratro.model.rules.cxa;

import java.util.Calendar;
import java.util.Date;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

public class PedidosAssociacaoEntidadesRules {

	/** A grid row of an association: its entity and terms, and its latest request (ID is "<association>[:<request>]"). */
	private static final String ASSOCIACOES = "select a.ID || case when p.ID is not null then ':' || p.ID end as ID, p.ID as ID_PEDIDO, p.ACCAO_PEDIDO,"
	        + " p.ID_ESTADO as CD_ESTADO, p.DT_PEDIDO, p.ID_DOCUMENTO,"
	        + " case when trunc(sysdate) between trunc(a.DT_INICIO) and trunc(a.DT_FIM) then 'S' else 'N' end as ACTIVO, e.NM_ENTIDAD, e.DS_MORADA,"
	        + " e.CD_NACIONA, e.CD_POSTAL, e.CD_SUBCOD, e.NR_CONTRIB, e.NM_CONTACTO, e.NR_TELEF, e.DS_EMAIL, %s as PERC_PROP, a.PERC_EMOL,"
	        + " to_char(a.DT_INICIO, 'YYYY-MM-DD') as DATE_INICIO, to_char(a.DT_FIM, 'YYYY-MM-DD') as DATE_FIM"
	        + " from %s a join T_ENTIDADES e on e.CD_ENTIDAD = a.CD_ENTIDAD"
	        + " left join PED_ASSOC_ENTD p on p.ID = (select max(u.ID) from PED_ASSOC_ENTD u where u.CD_ASSOC = a.ID and u.%s is not null)";

	/** A grid row of a request for a new association (ID is ":<request>"). */
	private static final String PEDIDOS_NOVOS = "select ':' || p.ID, p.ID, p.ACCAO_PEDIDO, p.ID_ESTADO, p.DT_PEDIDO, p.ID_DOCUMENTO, 'N', p.NM_ENTIDADE,"
	        + " p.DS_MORADA, p.CD_NACIONA, p.CD_POSTAL, p.CD_SUBCOD, p.NIF, p.NM_CONTACTO, p.NR_TELEFONE, p.EMAIL, p.PERC_PROP, p.PERC_EMOL,"
	        + " to_char(p.DT_INICIO, 'YYYY-MM-DD'), to_char(p.DT_FIM, 'YYYY-MM-DD') from PED_ASSOC_ENTD p where p.CD_ASSOC is null";

	/** The requests of one association (ID is "<association>:<request>"), ACTIVO when the association is in force. */
	private static final String PEDIDOS_ASSOCIACAO = "select p.CD_ASSOC || ':' || p.ID as ID, p.ID as ID_PEDIDO, p.ACCAO_PEDIDO, p.ID_ESTADO as CD_ESTADO,"
	        + " p.DT_PEDIDO, p.ID_DOCUMENTO, case when trunc(sysdate) between trunc(a.DT_INICIO) and trunc(a.DT_FIM) then 'S' else 'N' end as ACTIVO,"
	        + " p.NM_ENTIDADE as NM_ENTIDAD, p.NIF as NR_CONTRIB, p.PERC_PROP, p.PERC_EMOL, to_char(p.DT_INICIO, 'YYYY-MM-DD') as DATE_INICIO,"
	        + " to_char(p.DT_FIM, 'YYYY-MM-DD') as DATE_FIM, p.DS_JUST_ESTADO from PED_ASSOC_ENTD p join %s a on a.ID = p.CD_ASSOC"
	        + " where p.CD_ASSOC = ? and p.%s is not null";

	/** Associations and pending requests (other than those of one association) whose period shares a day with a given one. */
	private static final String SOBREPOSTOS = "select count(*) as N from (select a.DT_INICIO, a.DT_FIM from %1$s a where %2$s and a.ID <> ?"
	        + " union all select p.DT_INICIO, p.DT_FIM from PED_ASSOC_ENTD p where %3$s and p.ID_ESTADO = ? and (p.CD_ASSOC is null or p.CD_ASSOC <> ?))"
	        + " x where trunc(x.DT_INICIO) <= ? and trunc(x.DT_FIM) >= ?";

	private static final String ALUNO_ASSOCIACAO = "a.CD_CURSO = ? and a.CD_ALUNO = ? and a.CD_LECTIVO = ?";

	private static final String ALUNO_PEDIDO = "p.CD_CURSO = ? and p.CD_ALUNO = ? and p.CD_LECTIVO = ?";

	private static final String CANDIDATO_ASSOCIACAO = "a.CD_LECTIVO = ? and a.CD_CANDIDATO = ?";

	private static final String CANDIDATO_PEDIDO = "p.CD_LECT_CAND = ? and p.CD_CANDIDATO = ?";

	private final ISIGESInstance alratro;

	PedidosAssociacaoEntidadesRules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	private SQLDataSet sql(String sql, Object... parameters) {
		return new SQLDataSet(alratro.getSession(), sql, SQLDialect.ORACLE, parameters);
	}

	private long count(String sql, Object... parameters) throws DataSetException {
		return ((Number) sql(sql, parameters).rows().get(0).getAttribute("N")).longValue();
	}

	/** The day of a date, at 00:00. */
	private static Date dia(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** The association id of "<association>[:<request>]"; -1 when there is none. */
	private static Long associacao(String idEntidadeAssociada) {
		String id = idEntidadeAssociada == null ? "" : idEntidadeAssociada.split(":", -1)[0];
		return id.isEmpty() ? -1L : Long.valueOf(id);
	}

	public RuleResult<SQLDataSet> getPedidosEntidadesPagadorasAluno(Long codeCurso, Long codeAluno, String codeLectivo) {
		return new RuleResult<SQLDataSet>(true, sql(String.format(ASSOCIACOES, "a.PERC_PROP", "HIST_ENTIDADES", "CD_ALUNO") + " where " + ALUNO_ASSOCIACAO
		        + " union all " + PEDIDOS_NOVOS + " and " + ALUNO_PEDIDO, codeCurso, codeAluno, codeLectivo, codeCurso, codeAluno, codeLectivo));
	}

	public RuleResult<SQLDataSet> getPedidosEntidadesPagadorasCandidato(String codeLectivo, Long codeCandidato) {
		return new RuleResult<SQLDataSet>(true, sql(String.format(ASSOCIACOES, "null", "CAND_ENTIDADE", "CD_CANDIDATO") + " where " + CANDIDATO_ASSOCIACAO
		        + " union all " + PEDIDOS_NOVOS + " and " + CANDIDATO_PEDIDO, codeLectivo, codeCandidato, codeLectivo, codeCandidato));
	}

	public RuleResult<SQLDataSet> getPedidosEntidadePagadoraAssociadaAluno(Long codAssoc) {
		return new RuleResult<SQLDataSet>(true, sql(String.format(PEDIDOS_ASSOCIACAO, "HIST_ENTIDADES", "CD_ALUNO"), codAssoc));
	}

	public RuleResult<SQLDataSet> getPedidosEntidadePagadoraAssociadaCandidato(Long codAssoc) {
		return new RuleResult<SQLDataSet>(true, sql(String.format(PEDIDOS_ASSOCIACAO, "CAND_ENTIDADE", "CD_CANDIDATO"), codAssoc));
	}

	/** Whether another association or pending request of the student in the year shares a day with [dataInicial, dataFinal]. */
	public RuleResult<Boolean> hasAlunoPedidoNoPeriodo(Long codeCurso, Long codeAluno, String codeLectivo, Date dataInicial, Date dataFinal,
	        String idEntidadeAssociada) throws DataSetException {
		Long excluida = associacao(idEntidadeAssociada);
		return new RuleResult<Boolean>(true, count(String.format(SOBREPOSTOS, "HIST_ENTIDADES", ALUNO_ASSOCIACAO, ALUNO_PEDIDO), codeCurso, codeAluno,
		        codeLectivo, excluida, codeCurso, codeAluno, codeLectivo, PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE, excluida, dia(dataFinal),
		        dia(dataInicial)) > 0);
	}

	/** Whether another association or pending request of the candidate in the year shares a day with [dataInicial, dataFinal]. */
	public RuleResult<Boolean> hasCandidatoPedidoNoPeriodo(String codeLectivo, Long codeCandidato, Date dataInicial, Date dataFinal, String idEntidadeAssociada)
	        throws DataSetException {
		Long excluida = associacao(idEntidadeAssociada);
		return new RuleResult<Boolean>(true, count(String.format(SOBREPOSTOS, "CAND_ENTIDADE", CANDIDATO_ASSOCIACAO, CANDIDATO_PEDIDO), codeLectivo,
		        codeCandidato, excluida, codeLectivo, codeCandidato, PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE, excluida, dia(dataFinal),
		        dia(dataInicial)) > 0);
	}

	public PedAssocEntd getPedidoEntidadePagadora(Long idPedido) throws DataSetException {
		return alratro.getCXA().getPedAssocEntdDataSet().get(String.valueOf(idPedido));
	}

	public HistEntidades getEntidadeAssociadaAluno(Long codAssoc) throws DataSetException {
		return alratro.getCSE().getHistEntidadesDataSet().get(String.valueOf(codAssoc));
	}

	public CandEntidade getEntidadeAssociadaCandidato(Long codAssoc) throws DataSetException {
		return alratro.getCSS().getCandEntidadeDataSet().get(String.valueOf(codAssoc));
	}

	/** A request can be cancelled while it is pending. */
	public boolean canCancelarPedido(String idPedido) throws DataSetException {
		PedAssocEntd pedido = getPedidoEntidadePagadora(Long.valueOf(idPedido));
		return pedido != null && PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE.equals(pedido.getTableEstPedAssocEntd().getId());
	}

	/** Whether the association has a pending request (of a student when aluno, else of a candidate). */
	boolean hasPedidoPendente(Long codAssoc, boolean aluno) throws DataSetException {
		return count("select count(*) as N from PED_ASSOC_ENTD where CD_ASSOC = ? and ID_ESTADO = ? and " + (aluno ? "CD_ALUNO" : "CD_CANDIDATO")
		        + " is not null", codAssoc, PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE) > 0;
	}

	/** An association can be changed or deleted while it has no pending request. */
	public boolean canEliminarOuAlterarEntidadeAssociadaAluno(String codAssoc) throws DataSetException {
		return getEntidadeAssociadaAluno(Long.valueOf(codAssoc)) != null && !hasPedidoPendente(Long.valueOf(codAssoc), true);
	}

	public boolean canEliminarOuAlterarEntidadeAssociadaCandidato(String codAssoc) throws DataSetException {
		return getEntidadeAssociadaCandidato(Long.valueOf(codAssoc)) != null && !hasPedidoPendente(Long.valueOf(codAssoc), false);
	}
}
