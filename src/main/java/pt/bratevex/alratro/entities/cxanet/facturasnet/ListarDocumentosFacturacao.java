/*
 * Stage for the alunos, alunosLeccionamento, alumni, candidatos and entidades groups that shows
 * the billing documents list. All of its behaviour is inherited from
 * `AbstractListaDocumentosFacturacao`.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(name = "Lista Documentos de Faturação", service = "FacturasService")
@View(target="cxanet/facturacao/ListaDocumentosFacturacao.jsp")
@AccessControl(groups="alunos,alunosLeccionamento,alumni,candidatos,entidades")
public class ListarDocumentosFacturacao extends AbstractListaDocumentosFacturacao {

}
