// Stand-in for the framework's Hibernate access: one session factory over the stand-in database, one session per thread (per request).
package pt.bratevex.dif.model.hibernate;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

import pt.bratevex.dif.model.utils.ErrorDescription;

public class HibernateUtil {

	private static final List<Class<?>> entities = new ArrayList<Class<?>>();

	private static SessionFactory factory;

	private static final ThreadLocal<Session> session = new ThreadLocal<Session>();

	public static synchronized void configure(String url, List<Class<?>> entityClasses) {
		AnnotationConfiguration configuration = new AnnotationConfiguration();
		configuration.setProperty("hibernate.connection.url", url);
		configuration.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		configuration.setProperty("hibernate.connection.username", "sa");
		configuration.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
		configuration.setProperty("hibernate.current_session_context_class", "thread");
		for (Class<?> entity : entityClasses)
			configuration.addAnnotatedClass(entity);
		entities.clear();
		entities.addAll(entityClasses);
		factory = configuration.buildSessionFactory();
	}

	public static SessionFactory getSessionFactory() {
		return factory;
	}

	/** The session of the running thread, opened on first use. */
	public static Session getSession() {
		Session current = session.get();
		if (current == null || !current.isOpen()) {
			current = factory.openSession();
			session.set(current);
		}
		return current;
	}

	/** Ends the thread's session: commits a transaction left open, then closes it. */
	public static void closeSession() {
		Session current = session.get();
		session.remove();
		if (current != null && current.isOpen()) {
			try {
				if (current.getTransaction().isActive())
					current.getTransaction().commit();
			} finally {
				current.close();
			}
		}
	}

	/** The description of an error and its causes, for showing to the user: the error's kind and its messages. */
	public static ErrorDescription getMessage(Throwable e, String language) {
		StringBuilder message = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause())
			if (t.getMessage() != null && message.indexOf(t.getMessage()) < 0)
				message.append(message.length() > 0 ? ": " : "").append(t.getMessage());
		return new ErrorDescription(e == null ? null : e.getClass().getSimpleName(), message.toString());
	}
}
