// Stand-in for the framework's grid summary field: computes a summary over a grid's records (on the server and in the browser).
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

public interface ICalcFieldSummary {

	String getJSFunctionCalculation(String calcID);

	String getJSFunctionRenderer(String calcID);

	void processRecord(Object record);
}
