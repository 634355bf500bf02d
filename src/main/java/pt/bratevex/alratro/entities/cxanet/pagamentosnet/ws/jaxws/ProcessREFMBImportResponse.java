/*
 * Wraps the result of the processREFMBImport action as a JAXB root element that holds a single
 * WSResult.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pt.bratevex.alratro.model.rules.sil.datacontracts.WSResult;

/**
 * Response wrapper for action: <b>processREFMBImport</b>
 * 
 * 
 */
@XmlRootElement(name = "processREFMBImportResponse", namespace = "urn:bratevex:alratro")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "processREFMBImportResponse", namespace = "urn:bratevex:alratro")
public class ProcessREFMBImportResponse {

	/**
	 * Result of the <b>REFMBImport</b> operation
	 * 
	 */
	@XmlElement(name = "REFMBImportResult", namespace = "")
	private WSResult			refmbImportResult;
	
	/**
	 * JAXB needs this no-argument constructor to create the object when unmarshalling. The field
	 * is then filled through field access under the element name REFMBImportResult rather than
	 * under the field's own name.
	 */
	public ProcessREFMBImportResponse() {}

	public WSResult getRefmbImportResult() {
		return refmbImportResult;
	}

	public void setRefmbImportResult(WSResult refmbImportResult) {
		this.refmbImportResult = refmbImportResult;
	}
}
