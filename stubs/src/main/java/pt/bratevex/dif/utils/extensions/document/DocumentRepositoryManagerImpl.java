// Stand-in for the framework's document repository on the database: documents by id in the table DIF_DOCUMENTS, and the ids each
// session may download.
package pt.bratevex.dif.utils.extensions.document;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

	static final String AUTHORIZED = "DocumentRepository.authorized";

	@Override
	@SuppressWarnings("deprecation")
	public List<DocumentRepositoryEntry> getDocumentsByIds(List<Long> ids) throws DocumentRepositoryException {
		List<DocumentRepositoryEntry> documents = new ArrayList<DocumentRepositoryEntry>();
		Connection connection = HibernateUtil.getSession().connection();
		try (PreparedStatement statement = connection.prepareStatement("select ID, FILE_NAME, MIME_TYPE, CONTENT from DIF_DOCUMENTS where ID = ?")) {
			for (Long id : ids) {
				statement.setLong(1, id);
				try (ResultSet rs = statement.executeQuery()) {
					if (rs.next()) {
						DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
						entry.setId(rs.getLong(1));
						entry.setFileName(rs.getString(2));
						entry.setMimeType(rs.getString(3));
						entry.setBytes(rs.getBytes(4));
						documents.add(entry);
					}
				}
			}
		} catch (SQLException e) {
			throw new DocumentRepositoryException(e);
		}
		return documents;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void authorizeDocumentForCurrentSession(IDIFSession session, Long id) {
		synchronized (session) {
			Set<Long> authorized = (Set<Long>) session.getAttribute(AUTHORIZED);
			if (authorized == null) {
				authorized = Collections.synchronizedSet(new HashSet<Long>());
				session.addAttribute(AUTHORIZED, authorized);
			}
			authorized.add(id);
		}
	}

	/** The document, if the session was authorised to download it (the host's document listener asks). */
	@SuppressWarnings("unchecked")
	public DocumentRepositoryEntry getAuthorizedDocument(IDIFSession session, Long id) throws DocumentRepositoryException {
		Set<Long> authorized = (Set<Long>) session.getAttribute(AUTHORIZED);
		if (authorized == null || !authorized.contains(id))
			return null;
		List<DocumentRepositoryEntry> documents = getDocumentsByIds(Collections.singletonList(id));
		return documents.isEmpty() ? null : documents.get(0);
	}

	/** Stores the document under the next free id, in the running thread's transaction (or its own). */
	@Override
	@SuppressWarnings("deprecation")
	public synchronized DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DocumentRepositoryException {
		Session session = HibernateUtil.getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try (PreparedStatement statement = session.connection().prepareStatement(
		        "insert into DIF_DOCUMENTS (ID, FILE_NAME, MIME_TYPE, CONTENT) select nvl(max(ID), 0) + 1, ?, ?, ? from DIF_DOCUMENTS");
		        PreparedStatement id = session.connection().prepareStatement("select max(ID) from DIF_DOCUMENTS")) {
			statement.setString(1, document.getFileName());
			statement.setString(2, document.getMimeType());
			statement.setBytes(3, document.getBytes());
			statement.executeUpdate();
			try (ResultSet rs = id.executeQuery()) {
				rs.next();
				document.setId(rs.getLong(1));
			}
			if (own != null)
				own.commit();
		} catch (SQLException | RuntimeException e) {
			if (own != null)
				own.rollback();
			throw new DocumentRepositoryException(e);
		}
		return document;
	}
}
