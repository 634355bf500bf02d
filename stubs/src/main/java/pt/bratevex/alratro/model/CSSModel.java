// Stand-in for the data model's group of data sets of the CSS (candidates) area, handed out by ISIGESInstance.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.css.Candidatos;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class CSSModel {

	public CSSModel() {
	}

	public IDataSet<CandEntidade> getCandEntidadeDataSet() {
		return new HibernateDataSet<CandEntidade>(CandEntidade.class);
	}

	public IDataSet<Candidatos> getCandidatosDataSet() {
		return new HibernateDataSet<Candidatos>(Candidatos.class);
	}
}
