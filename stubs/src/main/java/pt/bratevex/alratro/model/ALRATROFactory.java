// Stand-in for the data model's factory of sessions and transactions.
package pt.bratevex.alratro.model;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ALRATROFactory {

	/** The request's session (the only instance: the id is not used). */
	public static Session getSession(String instanceId) {
		return HibernateUtil.getSession();
	}
}
