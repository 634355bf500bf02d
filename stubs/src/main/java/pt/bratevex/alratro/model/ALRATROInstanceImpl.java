// Stand-in for the data model's instance over the stand-in database.
package pt.bratevex.alratro.model;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ALRATROInstanceImpl implements ISIGESInstance {

	public ALRATROInstanceImpl(Object instanceId) {
	}

	@Override
	public ALRATROModel getALRATRO() {
		return new ALRATROModel();
	}

	@Override
	public CSEModel getCSE() {
		return new CSEModel();
	}

	@Override
	public CSSModel getCSS() {
		return new CSSModel();
	}

	@Override
	public CXAModel getCXA() {
		return new CXAModel();
	}

	@Override
	public DocumentosModel getDocumentos() {
		return new DocumentosModel();
	}

	@Override
	public Session getSession() {
		return HibernateUtil.getSession();
	}
}
