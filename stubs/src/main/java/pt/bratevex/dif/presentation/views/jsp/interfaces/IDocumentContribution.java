// Stand-in for the framework's contribution of a grid column to the page (scripts).
package pt.bratevex.dif.presentation.views.jsp.interfaces;

public interface IDocumentContribution {

	String getId();
}
