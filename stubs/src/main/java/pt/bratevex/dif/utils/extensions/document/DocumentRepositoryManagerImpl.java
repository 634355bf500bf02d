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

	@Override
	@SuppressWarnings("deprecation")
	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document) throws DocumentRepositoryException {
		Connection connection = HibernateUtil.getSession().connection();
		try (PreparedStatement id = connection.prepareStatement("select nvl(max(ID), 0) + 1 from DIF_DOCUMENTS"); ResultSet rs = id.executeQuery();
		        PreparedStatement insert = connection.prepareStatement("insert into DIF_DOCUMENTS (ID, FILE_NAME, MIME_TYPE, CONTENT) values (?, ?, ?, ?)")) {
			rs.next();
			insert.setLong(1, rs.getLong(1));
			insert.setString(2, document.getFileName());
			insert.setString(3, document.getMimeType());
			insert.setBytes(4, document.getBytes());
			insert.executeUpdate();
			document.setId(rs.getLong(1));
		} catch (SQLException e) {
			throw new DocumentRepositoryException(e);
		}
		return document;
	}
}
