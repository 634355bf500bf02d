// Stand-in for the framework's execution context of a page tag (only passed through by the module).
package pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces;

public interface IDIF2TagExecutionContext {
}
