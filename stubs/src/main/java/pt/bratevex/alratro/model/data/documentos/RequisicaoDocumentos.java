// Stand-in for the data model's entity of table DOIS_REQUISICAO_DOCUMENTOS.
package pt.bratevex.alratro.model.data.documentos;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "DOIS_REQUISICAO_DOCUMENTOS")
public class RequisicaoDocumentos extends AbstractBeanRelationsAttributes {

	public static enum Fields {
		ID("id");

		private final String name;

		Fields(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}

		public PedidoRequisicoes.Relations pedidoRequisicoes() {
			return new PedidoRequisicoes.Relations(buildPath("pedidoRequisicoes"));
		}

		public TableDocumentos.Relations tableDocumentos() {
			return new TableDocumentos.Relations(buildPath("tableDocumentos"));
		}

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public Histalun.Relations histalun() {
			return new Histalun.Relations(buildPath("histalun"));
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	public static IDataSet<RequisicaoDocumentos> getDataSetInstance() {
		return new HibernateDataSet<RequisicaoDocumentos>(RequisicaoDocumentos.class);
	}

	@Id
	@Column(name = "ID", nullable = false)
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PEDIDO", referencedColumnName = "ID_PEDIDO")
	private PedidoRequisicoes pedidoRequisicoes;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DOCUMENTO", referencedColumnName = "CD_DOCUMENTO")
	private TableDocumentos tableDocumentos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")
	})
	private Alunos alunos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
		@JoinColumn(name = "HIST_CD_LECTIVO", referencedColumnName = "CD_LECTIVO"),
		@JoinColumn(name = "HIST_CD_CURSO", referencedColumnName = "CD_CURSO"),
		@JoinColumn(name = "HIST_CD_ALUNO", referencedColumnName = "CD_ALUNO")
	})
	private Histalun histalun;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public PedidoRequisicoes getPedidoRequisicoes() {
		return pedidoRequisicoes;
	}

	public void setPedidoRequisicoes(PedidoRequisicoes pedidoRequisicoes) {
		this.pedidoRequisicoes = pedidoRequisicoes;
	}

	public TableDocumentos getTableDocumentos() {
		return tableDocumentos;
	}

	public void setTableDocumentos(TableDocumentos tableDocumentos) {
		this.tableDocumentos = tableDocumentos;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public void setAlunos(Alunos alunos) {
		this.alunos = alunos;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
	}
}
