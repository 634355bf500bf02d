// Stand-in for the utilities' IoC module: the start hands each module the binder.
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

	void configure(IoCBinder binder);
}
