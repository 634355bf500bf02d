// Stand-in for the data model's instance: the data sets of each area and the request's Hibernate session.
package pt.bratevex.alratro.model;

import org.hibernate.Session;

public interface ISIGESInstance {

	ALRATROModel getALRATRO();

	CSEModel getCSE();

	CSSModel getCSS();

	CXAModel getCXA();

	DocumentosModel getDocumentos();

	Session getSession();
}
