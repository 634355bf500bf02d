// Stand-in for the data model's group of data sets of the documents area, handed out by ISIGESInstance.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.documentos.PedidoRequisicoes;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class DocumentosModel {

	public DocumentosModel() {
	}

	public IDataSet<PedidoRequisicoes> getPedidoRequisicoesDataSet() {
		return new HibernateDataSet<PedidoRequisicoes>(PedidoRequisicoes.class);
	}
}
