/*
 * Carries the four request values of the processREFMBImport SOAP action (entity, reference, amount
 * paid and payment date) as a JAXB root element in the urn:bratevex:alratro namespace. Every value
 * is held as a String, so no number or date parsing happens at this layer.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Operation wrapper for action: <b>processREFMBImport</b>
 * 
 * 
 */
@XmlRootElement(name = "processREFMBImport", namespace = "urn:bratevex:alratro")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processREFMBImport", namespace = "urn:bratevex:alratro", propOrder = { "entidade", "referencia", "montantePago", "dataPagamento" })
public class ProcessREFMBImport {

	// With field access JAXB reads and writes these fields directly. The empty namespace leaves
	// each child element unqualified even though the root element is namespaced, and propOrder
	// fixes the order of the elements on the wire.
	@XmlElement(name = "entidade", namespace = "")
	private String				entidade;
	
	@XmlElement(name = "referencia", namespace = "")
	private String				referencia;
	
	@XmlElement(name = "montantePago", namespace = "")
	private String				montantePago;
	
	@XmlElement(name = "dataPagamento", namespace = "")
	private String				dataPagamento;

	public ProcessREFMBImport() {}

	public String getEntidade() {
		return entidade;
	}

	public void setEntidade(String entidade) {
		this.entidade = entidade;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getMontantePago() {
		return montantePago;
	}

	public void setMontantePago(String montantePago) {
		this.montantePago = montantePago;
	}

	public String getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(String dataPagamento) {
		this.dataPagamento = dataPagamento;
	}
}
