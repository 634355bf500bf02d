// Stand-in for the framework's combo box response of given options: key and label, in the given order.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.utils.Option;

public class JSONResponseComboBox implements IJSONResponse {

	private Map<String, String> records = new LinkedHashMap<String, String>();

	public void setRecords(Map<String, String> records) {
		this.records = records;
	}

	@Override
	public Object getResponse(IDIFContext context) {
		List<Option<String>> options = new ArrayList<Option<String>>();
		for (Map.Entry<String, String> record : records.entrySet())
			options.add(new Option<String>(record.getKey(), record.getValue()));
		return options;
	}
}
