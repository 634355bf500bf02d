// Stand-in for the data model's group of data sets of the CSE (students) area, handed out by ISIGESInstance.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.alratro.model.data.cse.TableLectivo;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class CSEModel {

	public CSEModel() {
	}

	public IDataSet<HistEntidades> getHistEntidadesDataSet() {
		return new HibernateDataSet<HistEntidades>(HistEntidades.class);
	}

	public IDataSet<Histalun> getHistalunDataSet() {
		return new HibernateDataSet<Histalun>(Histalun.class);
	}

	public IDataSet<TableLectivo> getTableLectivoDataSet() {
		return new HibernateDataSet<TableLectivo>(TableLectivo.class);
	}
}
