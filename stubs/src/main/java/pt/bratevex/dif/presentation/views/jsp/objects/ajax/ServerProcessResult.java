// Stand-in for the framework's progress of a server process polled by the page.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

public class ServerProcessResult {
}
