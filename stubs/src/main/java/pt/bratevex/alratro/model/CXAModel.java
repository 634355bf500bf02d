// Stand-in for the data model's data sets of the CXA area.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.cxa.EntidadeSibs;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class CXAModel {

	public IDataSet<Ifinanceira> getIfinanceiraDataSet() {
		return new HibernateDataSet<Ifinanceira>(Ifinanceira.class);
	}

	public IDataSet<EntidadeSibs> getEntidadeSibsDataSet() {
		return new HibernateDataSet<EntidadeSibs>(EntidadeSibs.class);
	}
}
