// Stand-in for the framework's IoC binding of its document repository.
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DocumentRepositoryModule implements IIoCModule {

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IDocumentRepositoryManager.class, DocumentRepositoryManagerImpl.class);
	}
}
