// Stand-in for the framework's combo box response of given options.
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;

public class JSONResponseComboBox implements IJSONResponse {

	private Map<String, String> records = new LinkedHashMap<String, String>();

	/** The options: key to label, in the map's order. */
	public void setRecords(Map<String, String> records) {
		this.records = records;
	}

	/** A combo's answer: {total, rows: [{id, value}]} (the options in order). */
	static Map<String, Object> options(Map<String, String> records) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> record : records.entrySet()) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", record.getKey());
			row.put("value", record.getValue());
			rows.add(row);
		}
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("total", rows.size());
		response.put("rows", rows);
		return response;
	}

	@Override
	public Object getResponse(IDIFContext context) {
		return options(records);
	}
}
