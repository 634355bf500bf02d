/*
 * Declares an administrative stage for managing billing documents, rendered by the document list
 * page. Its behaviour comes entirely from AbstractListaDocumentosFacturacao, and it reuses the
 * messages of the ListarDocumentosFacturacao stage.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(
	name = "Gestão Documentos de Faturação",
    service = "FacturasService"	
)
@View(
    target = "cxanet/facturacao/ListaDocumentosFacturacao.jsp"
)
@AccessControl(
    groups = "funcionariosAdministrativos"
)
@IncludeMessagesFromStages("ListarDocumentosFacturacao")
public class GestaoDocumentosFaturacao extends AbstractListaDocumentosFacturacao {

}
