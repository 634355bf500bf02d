// Stand-in for the module rules' flow of paying-entity association requests: creates requests (new association, change or delete
// of one) pending for the services, for a student or a candidate, and cancels pending ones.
package pt.bratevex.alratro.model.rules.cxa;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.cxa.TableEstPedAssocEntd;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.flow.FlowException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class PedidosAssociacaoEntidadesFlow {

	private final ISIGESInstance alratro;

	private final PedidosAssociacaoEntidadesRules rules;

	private PedidosAssociacaoEntidadesFlow(ISIGESInstance alratro) {
		this.alratro = alratro;
		this.rules = new PedidosAssociacaoEntidadesRules(alratro);
	}

	public static PedidosAssociacaoEntidadesFlow getInstance(ISIGESInstance alratro, IDIFContext context) throws MissingContextException, FlowException {
		return new PedidosAssociacaoEntidadesFlow(alratro);
	}

	public PedidosAssociacaoEntidadesRules getPedidosAssociacaoEntidadesRules() {
		return rules;
	}

	/** A step of the flow: it fails with a FlowException for the user. */
	private interface Step {
		PedAssocEntd run() throws Exception;
	}

	/** Runs a step in one transaction; a failure rolls it back and is the result's exception. */
	private RuleResult<PedAssocEntd> run(Step step) {
		Session session = alratro.getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			PedAssocEntd pedido = step.run();
			if (own != null)
				own.commit();
			return new RuleResult<PedAssocEntd>(true, pedido);
		} catch (Exception e) {
			if (own != null)
				own.rollback();
			return new RuleResult<PedAssocEntd>(false, null, e);
		}
	}

	private static BigDecimal decimal(Long value) {
		return value == null ? null : new BigDecimal(value);
	}

	/** A new pending request of an action, made today, with its document stored in the repository. */
	private PedAssocEntd novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO accao, String codeLectivo, Date dataInicial, Date dataFinal,
	        IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) throws Exception {
		PedAssocEntd pedido = new PedAssocEntd();
		Number id = (Number) alratro.getSession().createSQLQuery("select nvl(max(ID), 0) + 1 from PED_ASSOC_ENTD").uniqueResult();
		pedido.setId(id.longValue());
		pedido.setAccaoPedido(accao.toString());
		pedido.setTableEstPedAssocEntd((TableEstPedAssocEntd) alratro.getSession().get(TableEstPedAssocEntd.class, PedidosAssociacaoEntidadesConstants.ESTADO_PENDENTE));
		pedido.setDatePedido(new Date());
		pedido.setTableLectivo(alratro.getCSE().getTableLectivoDataSet().get(codeLectivo));
		pedido.setDateInicio(dataInicial);
		pedido.setDateFim(dataFinal);
		if (documento != null)
			pedido.setIdDocumento(repositoryManager.addDocument(documento).getId());
		return pedido;
	}

	private void dadosEntidade(PedAssocEntd pedido, TableEntidades entidade) {
		pedido.setNameEntidade(entidade.getNameEntidad());
		pedido.setDescMorada(entidade.getDescMorada());
		pedido.setTableNaciona(entidade.getTableNaciona());
		pedido.setTablePostais(entidade.getTablePostais());
		pedido.setNif(entidade.getNumberContrib());
		pedido.setNameContacto(entidade.getNameContacto());
		pedido.setNumberTelefone(entidade.getNumberTelef());
		pedido.setEmail(entidade.getDescEmail());
	}

	private void dadosEntidade(PedAssocEntd pedido, String nome, String email, String nif, Long nacionalidade, String morada, String telefone,
	        String nomeContacto, TablePostais tbpostais) throws DataSetException {
		pedido.setNameEntidade(nome);
		pedido.setEmail(email);
		pedido.setNif(nif);
		pedido.setTableNaciona(nacionalidade == null ? null : alratro.getALRATRO().getTableNacionaDataSet().get(nacionalidade.toString()));
		pedido.setDescMorada(morada);
		pedido.setNumberTelefone(telefone);
		pedido.setNameContacto(nomeContacto);
		pedido.setTablePostais(tbpostais);
	}

	private Histalun historico(String codeLectivo, Long codeCurso, Long codeAluno) throws Exception {
		Histalun historico = alratro.getCSE().getHistalunDataSet().get(codeLectivo + ":" + codeCurso + ":" + codeAluno);
		if (historico == null)
			throw new FlowException("O aluno não tem histórico no ano lectivo " + codeLectivo + ".");
		return historico;
	}

	private Candidatos candidato(String codeLectivo, Long codeCandidato) throws Exception {
		Candidatos candidato = alratro.getCSS().getCandidatosDataSet().get(codeLectivo + ":" + codeCandidato);
		if (candidato == null)
			throw new FlowException("O candidato " + codeCandidato + " não existe no ano lectivo " + codeLectivo + ".");
		return candidato;
	}

	private HistEntidades associacaoAluno(String idEntidadeAssociada) throws Exception {
		HistEntidades associacao = rules.getEntidadeAssociadaAluno(Long.valueOf(idEntidadeAssociada));
		if (associacao == null)
			throw new FlowException("A entidade associada " + idEntidadeAssociada + " não existe.");
		if (rules.hasPedidoPendente(associacao.getId(), true))
			throw new FlowException("A entidade associada já tem um pedido pendente.");
		return associacao;
	}

	private CandEntidade associacaoCandidato(String idEntidadeAssociada) throws Exception {
		CandEntidade associacao = rules.getEntidadeAssociadaCandidato(Long.valueOf(idEntidadeAssociada));
		if (associacao == null)
			throw new FlowException("A entidade associada " + idEntidadeAssociada + " não existe.");
		if (rules.hasPedidoPendente(associacao.getId(), false))
			throw new FlowException("A entidade associada já tem um pedido pendente.");
		return associacao;
	}

	public RuleResult<PedAssocEntd> criarPedidoEntidadePagadoraAluno(String codeLectivo, Long codeCurso, Long codeAluno, Date dataInicial, Date dataFinal,
	        String nome, String email, String nif, Long nacionalidade, String morada, String telefone, String nomeContacto, TablePostais tbpostais, Long percProp,
	        Long percEmol, IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) {
		return run(() -> {
			Histalun historico = historico(codeLectivo, codeCurso, codeAluno);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.C, codeLectivo, dataInicial, dataFinal, repositoryManager, documento);
			pedido.setHistalun(historico);
			dadosEntidade(pedido, nome, email, nif, nacionalidade, morada, telefone, nomeContacto, tbpostais);
			pedido.setPercProp(decimal(percProp));
			pedido.setPercEmol(decimal(percEmol));
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	public RuleResult<PedAssocEntd> criarPedidoEntidadePagadoraCandidato(String codeLectivo, Long codeCandidato, Date dataInicial, Date dataFinal, String nome,
	        String email, String nif, Long nacionalidade, String morada, String telefone, String nomeContacto, TablePostais tbpostais, Long percEmol,
	        IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) {
		return run(() -> {
			Candidatos candidato = candidato(codeLectivo, codeCandidato);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.C, codeLectivo, dataInicial, dataFinal, repositoryManager, documento);
			pedido.setCandidatos(candidato);
			dadosEntidade(pedido, nome, email, nif, nacionalidade, morada, telefone, nomeContacto, tbpostais);
			pedido.setPercEmol(decimal(percEmol));
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	/** A request to change an association's percentages and period; the entity's data are the association's. */
	public RuleResult<PedAssocEntd> criarPedidoAlterarEntidadeAssociadaAluno(String idEntidadeAssociada, String codeLectivo, Long codeCurso, Long codeAluno,
	        Long percProp, Long percEmol, Date dataInicial, Date dataFinal, IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) {
		return run(() -> {
			HistEntidades associacao = associacaoAluno(idEntidadeAssociada);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A, codeLectivo, dataInicial, dataFinal, repositoryManager, documento);
			pedido.setCodeAssoc(associacao.getId());
			pedido.setHistalun(historico(codeLectivo, codeCurso, codeAluno));
			dadosEntidade(pedido, associacao.getTableEntidades());
			pedido.setPercProp(decimal(percProp));
			pedido.setPercEmol(decimal(percEmol));
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	public RuleResult<PedAssocEntd> criarPedidoAlterarEntidadeAssociadaCandidato(String idEntidadeAssociada, String codeLectivo, Long codeCandidato,
	        Long percEmol, Date dataInicial, Date dataFinal, IDocumentRepositoryManager repositoryManager, DocumentRepositoryEntry documento) {
		return run(() -> {
			CandEntidade associacao = associacaoCandidato(idEntidadeAssociada);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A, codeLectivo, dataInicial, dataFinal, repositoryManager, documento);
			pedido.setCodeAssoc(associacao.getId());
			pedido.setCandidatos(candidato(codeLectivo, codeCandidato));
			dadosEntidade(pedido, associacao.getTableEntidades());
			pedido.setPercEmol(decimal(percEmol));
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	/** A request to delete an association, with the association's data. */
	public RuleResult<PedAssocEntd> criarPedidoEliminarEntidadeAssociadaAluno(String idEntidadeAssociada, String codeLectivo, Long codeCurso, Long codeAluno) {
		return run(() -> {
			HistEntidades associacao = associacaoAluno(idEntidadeAssociada);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.E, codeLectivo, associacao.getDateInicio(), associacao.getDateFim(),
			        null, null);
			pedido.setCodeAssoc(associacao.getId());
			pedido.setHistalun(historico(codeLectivo, codeCurso, codeAluno));
			dadosEntidade(pedido, associacao.getTableEntidades());
			pedido.setPercProp(associacao.getPercProp());
			pedido.setPercEmol(associacao.getPercEmol());
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	public RuleResult<PedAssocEntd> criarPedidoEliminarEntidadeAssociadaCandidato(String idEntidadeAssociada, String codeLectivo, Long codeCandidato) {
		return run(() -> {
			CandEntidade associacao = associacaoCandidato(idEntidadeAssociada);
			PedAssocEntd pedido = novoPedido(PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.E, codeLectivo, associacao.getDateInicio(), associacao.getDateFim(),
			        null, null);
			pedido.setCodeAssoc(associacao.getId());
			pedido.setCandidatos(candidato(codeLectivo, codeCandidato));
			dadosEntidade(pedido, associacao.getTableEntidades());
			pedido.setPercEmol(associacao.getPercEmol());
			return alratro.getCXA().getPedAssocEntdDataSet().insert(pedido);
		});
	}

	/** Cancels a pending request. */
	public RuleResult<PedAssocEntd> cancelarPedido(String idPedido) {
		return run(() -> {
			if (!rules.canCancelarPedido(idPedido))
				throw new FlowException("O pedido " + idPedido + " não está pendente.");
			PedAssocEntd pedido = rules.getPedidoEntidadePagadora(Long.valueOf(idPedido));
			pedido.setTableEstPedAssocEntd((TableEstPedAssocEntd) alratro.getSession().get(TableEstPedAssocEntd.class, PedidosAssociacaoEntidadesConstants.ESTADO_CANCELADO));
			return alratro.getCXA().getPedAssocEntdDataSet().update(pedido);
		});
	}
}
