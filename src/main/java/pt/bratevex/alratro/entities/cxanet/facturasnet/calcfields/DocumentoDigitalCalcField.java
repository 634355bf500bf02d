/*
 * Builds a grid cell holding a download link for a record's stored document, after authorizing
 * that document for the session. getValue takes the document id from a generic bean's "ID"
 * attribute or from a DeclaracoesIrs record. The repository manager grants access, and the link
 * then points at the document listener.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet.calcfields;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;

public class DocumentoDigitalCalcField extends AbstractCalcField {

  private IDocumentRepositoryManager documentRepository;

  private IDIFSession                session;

  public DocumentoDigitalCalcField(IDIFSession session) {
    this.session = session;
  }

  protected IDocumentRepositoryManager getDocumentRepository() {
    if (documentRepository == null) {
      // Resolved on first use and cached, so later calls reuse the same instance.
      documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
    }
    return documentRepository;
  }

  @Override
  public String getOrderByField() {
    return null;
  }

  protected IDIFSession getSession() {
    return session;
  }

  public String getValue(Object record, String calcFieldID) {
    String idDocumento = null;
    if (record instanceof GenericBeanAttributes) {
      GenericBeanAttributes genericBean = (GenericBeanAttributes) record;
      idDocumento = genericBean.getAttributeAsString("ID");
    } else {
      // Any record that is not a generic bean must be a DeclaracoesIrs, or this cast throws
      // ClassCastException.
      DeclaracoesIrs declaracoesIrs = (DeclaracoesIrs) record;
      if (declaracoesIrs.getIdDocumento() != null) {
        idDocumento = declaracoesIrs.getIdDocumento().toString();
      }
    }
    // Stays empty when no id is found, leaving the cell blank.
    String result = "";
    if (idDocumento != null) {
      // Throws NumberFormatException if the id text is not numeric.
      getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), new Long(idDocumento));
      // For listener name L and id 42 this yields "L?docID=42".
      String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "=" + idDocumento;
      result += TagLibUtils.getLink(docURL, "doc" + idDocumento, "<img src=\"img/icon_loaditem_s.png\"/>", "Descarregar documento", "class=\"borderNone\"", "");
    }
    return result;
  }
}
