/*
 * Registers one IoC binding, SumTotalItemccCalcField as an ICalcFieldSummary under the id
 * sumTotalItemcc, and nothing else.
 */
package pt.bratevex.alratro.entities.cxanet.ioc;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary;
import pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet.SumTotalItemccCalcField;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/*
 * Application module for the DIF.
 */
public class CXAnetAppModule implements IIoCModule {

	public CXAnetAppModule() {
	}

	@Override
	public void configure(IoCBinder binder) {

		// withId attaches the identifier sumTotalItemcc, so any lookup of this binding has to use
		// that exact string.
		binder.bind (ICalcFieldSummary.class, SumTotalItemccCalcField.class).withId ("sumTotalItemcc");
	}

}
