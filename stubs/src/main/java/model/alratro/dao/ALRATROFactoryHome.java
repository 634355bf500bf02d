// Stand-in for the data model's DAO factory.
package model.alratro.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import pt.bratevex.dif.model.hibernate.HibernateUtil;

public class ALRATROFactoryHome {

	public static ALRATROFactoryHome getFactory() {
		return new ALRATROFactoryHome();
	}

	/** The postcode that stands for an unknown one: the T_POSTAIS row described as unknown ("DESCONHECIDO"); empty parts if none. */
	@SuppressWarnings("deprecation")
	public CodigoPostalData getCodigoPostalDesconhecido() throws SQLException {
		CodigoPostalData codigoPostal = new CodigoPostalData();
		try (PreparedStatement statement = HibernateUtil.getSession().connection()
		        .prepareStatement("select CD_POSTAL, CD_SUBCOD from T_POSTAIS where upper(DS_POSTAL) = 'DESCONHECIDO' order by CD_POSTAL, CD_SUBCOD");
		        ResultSet rs = statement.executeQuery()) {
			if (rs.next()) {
				codigoPostal.setCodPostal(rs.getString(1));
				codigoPostal.setCodPostalSub(rs.getString(2));
			}
		}
		return codigoPostal;
	}
}
