// Stand-in for the framework's request context handed to a stage.
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;

public interface IDIFContext {

	void addStageResult(String name, Object value);

	Map<String, Object> getStageResults();

	IDIFRequest getRequest();

	IDIFSession getSession();

	String getLanguage();

	String getUserID();

	void addHTTPHeader(String name, String value);

	void addResultMessage(String type, String title, String message, boolean popup);

	void addResultMessage(String type, String title, String message, boolean popup, boolean modal);

	void redirectTo(String stage);

	void redirectTo(String stage, String parameters);

	void redirectTo(String stage, Map<String, Object> parameters);

	void setPurgeNullValuesFromJSONResponse(boolean purge);
}
