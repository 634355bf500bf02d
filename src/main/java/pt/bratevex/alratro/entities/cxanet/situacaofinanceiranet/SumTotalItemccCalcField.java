/*
 * Supplies the summary cell for a grid column as a JavaScript function that runs in the browser
 * over the loaded records. The function adds up each record's Total, skips null and empty values,
 * and returns the sum in a styled span followed by " Eur". newGroup and processRecord do nothing,
 * so the server-side total keeps its initial value.
 */
package pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet;

import java.math.BigDecimal;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary;

public  class SumTotalItemccCalcField  implements ICalcFieldSummary {

	BigDecimal total = new BigDecimal(0.00);



	/**
	* @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary#getJSFunctionCalculation(java.lang.String)
	*/
	@Override
	public String getJSFunctionCalculation(String calcID) {
		 // For example, records with Total 10, '' and 5.5 sum to 15.5, and the function returns
		 // the span with "15.5 Eur". The sum is not rounded or formatted.
		 StringBuffer buffer = new StringBuffer();
	        buffer.append("function(records){\n");
	        buffer.append("  var total = 0;\n");
	        buffer.append("  var listOfRecs = [];\n");
	        buffer.append("  for (var i=0; i<records.length;i++) {\n");
	        buffer.append("    if (records[i].data.Total != null && records[i].data.Total != '') {\n");
	        buffer.append("       total += records[i].data.Total; \n");
	        buffer.append("    }\n");
	        buffer.append("  }\n");
	        buffer.append("  return '<span class=\"colortext4 lineheight30\">' + total + ' Eur</span>';\n");
	        buffer.append("}");

	        return buffer.toString();
	}



	/**
	* @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary#getJSFunctionRenderer(java.lang.String)
	*/
	@Override
	public String getJSFunctionRenderer(String calcID) {
		// Returns null, so no custom renderer function is supplied for this summary.
		return null;
	}

	/**
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSummary#getValue()
	 */
	public String getValue() {
		
		// No method here changes total, so this returns the string form of its initial zero.
		return total.toString(); 
	}

	/**
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalc#newGroup()
	 */
	public void newGroup() {
	}

	/**
	* @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalc#processRecord(java.lang.Object)
	*/
	@Override
	public void processRecord(Object record) {
	}
}
