// Stand-in for the framework's document repository.
package pt.bratevex.dif.utils.extensions.document;

import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFSession;

public interface IDocumentRepositoryManager {

	/** The stored documents of those ids (the ids not found are left out). */
	List<DocumentRepositoryEntry> getDocumentsByIds(List<Long> ids) throws DocumentRepositoryException;

	/** Lets the session download the document through the document listener ("doc?docID=<id>"). */
	void authorizeDocumentForCurrentSession(IDIFSession session, Long id);

	/** Stores a new document; it gets its id. */
	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DocumentRepositoryException;
}
