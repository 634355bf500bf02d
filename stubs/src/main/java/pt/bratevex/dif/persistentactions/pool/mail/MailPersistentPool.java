// Stand-in for the framework's persistent mail pool: a mail is recorded in the stand-in database's table DIF_MAIL_POOL, not sent.
package pt.bratevex.dif.persistentactions.pool.mail;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.Transaction;

import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.utils.mail.MailAction;

public class MailPersistentPool {

	private static final MailPersistentPool pool = new MailPersistentPool();

	public static MailPersistentPool getPool() {
		return pool;
	}

	/** Queues the mail: records it (in the running thread's transaction, or its own). */
	@SuppressWarnings("deprecation")
	public Object addActionWaitIfEmpty(MailAction mailAction) throws InternalFrameworkException {
		Session session = HibernateUtil.getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try (PreparedStatement statement = session.connection().prepareStatement(
		        "insert into DIF_MAIL_POOL (ADDRESS_TO, SUBJECT, BODY, MAIL_TYPE, APPLICATION, STAGE, NR_CONTA, DT_CRIACAO) values (?, ?, ?, ?, ?, ?, ?, sysdate)")) {
			statement.setString(1, mailAction.getAddressTo());
			statement.setString(2, mailAction.getSubject());
			statement.setString(3, mailAction.getBody());
			statement.setString(4, mailAction.getType() == null ? null : mailAction.getType().name());
			statement.setString(5, mailAction.getApplication());
			statement.setString(6, mailAction.getStage());
			statement.setObject(7, mailAction.getNumberConta());
			statement.executeUpdate();
			if (own != null)
				own.commit();
		} catch (SQLException | RuntimeException e) {
			if (own != null)
				own.rollback();
			throw new InternalFrameworkException(e);
		}
		return mailAction;
	}
}
