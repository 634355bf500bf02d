/*
 * Answers an AJAX request with a JSON grid of document requests for one student in one course,
 * visible only to a user whose entity is linked to that student. getDocumentoAluno returns null
 * when either code is missing. It also returns null when the user has no entity, or when no
 * HistEntidades row links that course and student to the entity. Otherwise it builds a grid over
 * RequisicaoDocumentos that matches the student either through the history record or directly,
 * sorted by document code.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.FilterSetList;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.alratro.users.EntidadeUser;

/**
 * Classe que implementa um servico para permitir mostrar os pedidos de
 * documentos de um aluno.
 */
@StageDefinition(name = "Pesquisa de Documentos do Aluno", service = "GerirEntidadeCXANetService")
@View(target = "cxanet/entidade/PesquisaDocumentosAluno.jsp")
@Callback
public class PesquisaDocumentosAluno {

	/**
	 * Together with codeCurso, identifies the student; both are compared as strings in every
	 * filter below.
	 */
	@Parameter
	protected Long													codeAluno;

	@Parameter
	protected Long													codeCurso;

	/**
	 * Injected logged entity user whose entity code limits which students can be queried.
	 */
	@InjectEntidade
	protected EntidadeUser											entidadeUser;

	/**
	 * When the grid is returned, setHandleRESTActions(true, false, false, false) sets its REST
	 * action flags, so the first action is handled and the other three are not.
	 */
	@OnAJAX("pesquisaDocumentosAluno")
	public IJSONResponse getDocumentoAluno() throws DataSetException, ALRATROException {

		if ((codeAluno == null) || (codeCurso == null)) { // nao faz a pesquisa
															// se um
															// dos codes nao
															// forem
															// preenchidos
			return null;
		}

		// nem para um aluno que nao esteja associado a entidade (como na ficha do aluno)
		if (entidadeUser.getEntidade() == null || HistEntidades.getDataSetInstance().query()
				.equals(HistEntidades.FK().histalun().alunos().id().CODECURSO(), codeCurso.toString())
				.equals(HistEntidades.FK().histalun().alunos().id().CODEALUNO(), codeAluno.toString())
				.equals(HistEntidades.FK().tableEntidades().CODEENTIDAD(), entidadeUser.getEntidade().getTableEntidades().getCodeEntidad().toString())
				.singleValue() == null) {
			// The null check on getEntidade comes first so the query chain is never evaluated
			// without an entity; singleValue expects at most one linking row.
			return null;
		}

		// The grid reads from the RequisicaoDocumentos data set and returns every own field plus
		// the request id and date and the document code and title.
		JSONResponseDataSetGrid<RequisicaoDocumentos> response = new JSONResponseDataSetGrid<RequisicaoDocumentos>(
				RequisicaoDocumentos.getDataSetInstance());
		response.addFields(RequisicaoDocumentos.Fields.values());
		response.addField(RequisicaoDocumentos.FK().pedidoRequisicoes().IDPEDIDO());
		response.addField(RequisicaoDocumentos.FK().pedidoRequisicoes().DATEPEDIDO());
		response.addField(RequisicaoDocumentos.FK().tableDocumentos().CODEDOCUMENTO());
		response.addField(RequisicaoDocumentos.FK().tableDocumentos().TITULO());
		// Outer joins keep requests that have only one of the two student links, since the filter
		// sets below accept either link.
		response.addJoin(RequisicaoDocumentos.FK().histalun(), JoinType.LEFT_OUTER_JOIN); // necessario
																											// para
																											// o
																											// filtro
																											// na
																											// grelha
		response.addJoin(RequisicaoDocumentos.FK().alunos(), JoinType.LEFT_OUTER_JOIN); // necessario
																										// para
																										// o
																										// filtro
																										// na
																										// grelha
		response.addJoin(RequisicaoDocumentos.FK().histalun().alunos(), JoinType.LEFT_OUTER_JOIN); // necessario
																													// para
																													// o
																													// filtro
																													// na
																													// grelha
		FilterSetList<RequisicaoDocumentos> primeiroFilterSet = response.addFilterSet(ConditionOperator.OR);

		// The outer set is OR, so a row is kept when either AND pair matches. Example: for student
		// 123 in course 9, a request whose history record points to 123/9 matches this pair, and a
		// request with no history record but a direct link to 123/9 matches the second pair.
		FilterSetList<RequisicaoDocumentos> primeiroSubFilterSet = primeiroFilterSet.filterSet(ConditionOperator.AND);
		primeiroSubFilterSet.addFilter(new Filter(RequisicaoDocumentos.FK().histalun().alunos().id().CODEALUNO(), FilterType.EQUALS, codeAluno.toString())); // codealuno
																																							// da
																																							// histalun
		primeiroSubFilterSet.addFilter(new Filter(RequisicaoDocumentos.FK().histalun().alunos().id().CODECURSO(), FilterType.EQUALS, codeCurso.toString())); // codecurso
																																							// da
																																							// histalun,
																																							// para
																																							// aluno
																																							// historico

		FilterSetList<RequisicaoDocumentos> segundoSubFilterSet = primeiroFilterSet.filterSet(ConditionOperator.AND);
		segundoSubFilterSet.addFilter(new Filter(RequisicaoDocumentos.FK().alunos().id().CODEALUNO(), FilterType.EQUALS, codeAluno.toString())); // codealuno
																																				// direto
																																				// na
																																				// dois_requisicao_documentos
		segundoSubFilterSet.addFilter(new Filter(RequisicaoDocumentos.FK().alunos().id().CODECURSO(), FilterType.EQUALS, codeCurso.toString())); // codecurso
																																				// direto
																																				// na
																																				// dois_requisicao_documentos,
																																				// para
																																				// aluno
																																				// sem
																																				// histalun

		response.setHandleRESTActions(true, false, false, false);
		// Newest ordering is not implied: rows are sorted by document code, highest first.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, RequisicaoDocumentos.FK().tableDocumentos().CODEDOCUMENTO()));

		// Returned unexecuted; the grid response runs the query when it is serialised.
		return response;
	}

}
