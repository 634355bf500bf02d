// Stand-in for the framework's tree node of a page.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

public class TreeItemDefinition {
}
