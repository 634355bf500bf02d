// Stand-in for the data model's group of data sets of the CXA (accounts and payments) area, handed out by ISIGESInstance.
package pt.bratevex.alratro.model;

import pt.bratevex.alratro.model.data.cxa.ContaBanc;
import pt.bratevex.alratro.model.data.cxa.DeclaracoesIrs;
import pt.bratevex.alratro.model.data.cxa.EntidadeSibs;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.alratro.model.data.cxa.Itemscc;
import pt.bratevex.alratro.model.data.cxa.PedAssocEntd;
import pt.bratevex.alratro.model.data.cxa.PlanoPagto;
import pt.bratevex.alratro.model.data.cxa.TableEmolume;
import pt.bratevex.alratro.model.data.cxa.TableTippag;
import pt.bratevex.alratro.model.data.cxa.ViewDadosDeclaracoesIrs;

import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.model.dataset.IDataSet;

public class CXAModel {

	public CXAModel() {
	}

	public IDataSet<ContaBanc> getContaBancDataSet() {
		return new HibernateDataSet<ContaBanc>(ContaBanc.class);
	}

	public IDataSet<DeclaracoesIrs> getDeclaracoesIrsDataSet() {
		return new HibernateDataSet<DeclaracoesIrs>(DeclaracoesIrs.class);
	}

	public IDataSet<EntidadeSibs> getEntidadeSibsDataSet() {
		return new HibernateDataSet<EntidadeSibs>(EntidadeSibs.class);
	}

	public IDataSet<Ifinanceira> getIfinanceiraDataSet() {
		return new HibernateDataSet<Ifinanceira>(Ifinanceira.class);
	}

	public IDataSet<Itemscc> getItemsccDataSet() {
		return new HibernateDataSet<Itemscc>(Itemscc.class);
	}

	public IDataSet<PedAssocEntd> getPedAssocEntdDataSet() {
		return new HibernateDataSet<PedAssocEntd>(PedAssocEntd.class);
	}

	public IDataSet<PlanoPagto> getPlanoPagtoDataSet() {
		return new HibernateDataSet<PlanoPagto>(PlanoPagto.class);
	}

	public IDataSet<TableEmolume> getTableEmolumeDataSet() {
		return new HibernateDataSet<TableEmolume>(TableEmolume.class);
	}

	public IDataSet<TableTippag> getTableTippagDataSet() {
		return new HibernateDataSet<TableTippag>(TableTippag.class);
	}

	public IDataSet<ViewDadosDeclaracoesIrs> getViewDadosDeclaracoesIrsDataSet() {
		return new HibernateDataSet<ViewDadosDeclaracoesIrs>(ViewDadosDeclaracoesIrs.class);
	}
}
