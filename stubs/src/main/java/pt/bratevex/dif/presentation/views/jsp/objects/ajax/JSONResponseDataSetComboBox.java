// Stand-in for the framework's combo box response of a data set.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

public class JSONResponseDataSetComboBox<T> {
}
