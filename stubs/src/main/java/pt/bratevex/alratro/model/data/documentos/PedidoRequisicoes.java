// Stand-in for the data model's entity of table DOIS_PEDIDO_REQUISICOES.
package pt.bratevex.alratro.model.data.documentos;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

@Entity
@Table(name = "DOIS_PEDIDO_REQUISICOES")
public class PedidoRequisicoes extends AbstractBeanRelationsAttributes {

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		public Relations(String path) {
			super(path);
		}

		public String IDPEDIDO() {
			return buildPath("idPedido");
		}

		public String DATEPEDIDO() {
			return buildPath("datePedido");
		}
	}

	public static Relations FK() {
		return new Relations("");
	}

	@Id
	@Column(name = "ID_PEDIDO", nullable = false)
	private Long idPedido;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PEDIDO")
	private Date datePedido;

	public Long getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(Long idPedido) {
		this.idPedido = idPedido;
	}

	public Date getDatePedido() {
		return datePedido;
	}

	public void setDatePedido(Date datePedido) {
		this.datePedido = datePedido;
	}
}
