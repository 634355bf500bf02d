// Stand-in for the framework's places of a page script.
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

public enum ScriptletScope {
	HEAD, BODY
}
