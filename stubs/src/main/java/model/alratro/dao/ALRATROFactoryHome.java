// Stand-in for the data model's DAO factory.
package model.alratro.dao;

import java.util.List;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ALRATROFactoryHome {

	public static ALRATROFactoryHome getFactory() {
		return new ALRATROFactoryHome();
	}

	/** The postcode standing for an unknown address: the postcodes table's row described as unknown (empty parts when none is). */
	public CodigoPostalData getCodigoPostalDesconhecido() {
		CodigoPostalData codigo = new CodigoPostalData();
		List<?> rows = HibernateUtil.getSession()
		        .createSQLQuery("SELECT CD_POSTAL, CD_SUBCOD FROM T_POSTAIS WHERE UPPER(DS_POSTAL) = 'DESCONHECIDO' ORDER BY CD_POSTAL, CD_SUBCOD").list();
		if (!rows.isEmpty()) {
			codigo.setCodPostal(String.valueOf(((Object[]) rows.get(0))[0]));
			codigo.setCodPostalSub(String.valueOf(((Object[]) rows.get(0))[1]));
		}
		return codigo;
	}
}
