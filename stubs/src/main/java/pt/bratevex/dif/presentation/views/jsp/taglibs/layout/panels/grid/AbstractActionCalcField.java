// Stand-in for the framework's calculated grid column of row actions.
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

public abstract class AbstractActionCalcField extends AbstractCalcField {
}
