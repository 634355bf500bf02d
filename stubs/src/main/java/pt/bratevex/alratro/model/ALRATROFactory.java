// Stand-in for the data model's factory of sessions and transactions.
package pt.bratevex.alratro.model;

import org.hibernate.Session;
import org.hibernate.Transaction;

import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.model.utils.TransactionExecuter;
import pt.bratevex.utils.common.IBeanAttributes;

public class ALRATROFactory {

	/**
	 * Runs the work in a transaction of the request's session (the only instance: the id is not used): begins one unless one is
	 * open, commits what it began, rolls back and rethrows on error.
	 */
	public static <T> T executeTaskSameTransaction(String instanceId, TransactionExecuter<T> executer, IBeanAttributes... beans) throws Exception {
		Session session = HibernateUtil.getSession();
		Transaction own = session.getTransaction().isActive() ? null : session.beginTransaction();
		try {
			T result = executer.executeLogic(beans);
			if (own != null)
				own.commit();
			return result;
		} catch (Exception e) {
			if (own != null)
				own.rollback();
			throw e;
		}
	}

	/** The request's session (the only instance: the id is not used). */
	public static Session getSession(String instanceId) {
		return HibernateUtil.getSession();
	}
}
