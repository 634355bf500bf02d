// Stand-in for the framework's page tag base (its controller settings).
package pt.bratevex.dif.presentation.views.jsp.taglibs;

public class AbstractDIFTag {
}
