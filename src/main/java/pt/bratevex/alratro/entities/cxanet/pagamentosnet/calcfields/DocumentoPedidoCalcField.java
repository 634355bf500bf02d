/*
 * Renders a download link for the document attached to a request row, or an empty string when the
 * row has none. Before the link is built, the document id is authorized for the session passed to
 * the constructor. This goes through a repository manager fetched lazily from the IoC registry.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.StringUtils;

public class DocumentoPedidoCalcField extends AbstractCalcField {

	private final IDIFSession session;

	Map<String, String> stageMessages;
	private IDocumentRepositoryManager documentRepository;

	public DocumentoPedidoCalcField(Map<String, String> stageMessages,
			IDIFSession session) {
		this.stageMessages = stageMessages;
		this.session = session;
	}

	protected IDocumentRepositoryManager getDocumentRepository() {
		// Looked up once on first use and kept in the field for later rows.
		if (documentRepository == null) {
			documentRepository = DIFIoCRegistry
					.getRegistry().getImplementation(
							IDocumentRepositoryManager.class);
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

	@Override
	public String getValue(Object record, String calcFieldID) {

		GenericBeanAttributes pedido = (GenericBeanAttributes) record;

		String result = "";

		if (StringUtils.isNotEmpty(pedido
				.getAttributeAsString("ID_DOCUMENTO"))) {
			// Authorization happens before the URL is built, and an ID_DOCUMENTO that is not
			// numeric makes the Long constructor throw NumberFormatException.
			getDocumentRepository()
					.authorizeDocumentForCurrentSession(
							getSession(),
							new Long(pedido
									.getAttributeAsString("ID_DOCUMENTO")));

			// The URL is the listener document name followed by ?docID= and the id, for example
			// ?docID=15 for id 15.
			String docURL = AbstractDIFTag.getHttpControllerConfig()
					.getListenerDocName()
					+ "?"
					+ "docID"
					+ "="
					+ pedido.getAttributeAsString("ID_DOCUMENTO");

			result = TagLibUtils.getLink(
					docURL,
					"doc"
							+ pedido.getAttributeAsString("ID_DOCUMENTO"),
					"<img src=\"img/spacer.gif\" class=\"iconImage\"/>",
					stageMessages.get("descarregarDocumento"),
					"class=\"loaditem iconImage\"", "");
		}

		return result;
	}
}
