// Stand-in for the data model's DAO factory home of the CXA (accounts) area.
package model.cxa.dao;

public class CXAFactoryHome {

	public static CXAFactory getFactory() {
		return new CXAFactory();
	}
}
