// Stand-in for the framework's combo box response of given options.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

public class JSONResponseComboBox {
}
