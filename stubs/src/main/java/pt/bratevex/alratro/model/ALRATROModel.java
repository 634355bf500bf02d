// Stand-in for the data model's group of data sets of the shared area (persons, places, institutions, entities), handed out by ISIGESInstance.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class ALRATROModel {

	public ALRATROModel() {
	}

	public IDataSet<Individuo> getIndividuoDataSet() {
		return new HibernateDataSet<Individuo>(Individuo.class);
	}

	public IDataSet<TableEntidades> getTableEntidadesDataSet() {
		return new HibernateDataSet<TableEntidades>(TableEntidades.class);
	}

	public IDataSet<TableInstituic> getTableInstituicDataSet() {
		return new HibernateDataSet<TableInstituic>(TableInstituic.class);
	}

	public IDataSet<TableNaciona> getTableNacionaDataSet() {
		return new HibernateDataSet<TableNaciona>(TableNaciona.class);
	}

	public IDataSet<TablePostais> getTablePostaisDataSet() {
		return new HibernateDataSet<TablePostais>(TablePostais.class);
	}
}
