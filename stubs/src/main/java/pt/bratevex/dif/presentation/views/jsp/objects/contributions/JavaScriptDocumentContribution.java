// Stand-in for the framework's script contribution of a grid column.
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;

public class JavaScriptDocumentContribution implements IDocumentContribution {

	private String id;

	private final StringBuilder script = new StringBuilder();

	private ScriptletScope scope = ScriptletScope.BODY;

	private Integer order;

	public JavaScriptDocumentContribution() {
	}

	public JavaScriptDocumentContribution(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void addJavaScriptSnippet(String snippet) {
		script.append(snippet);
	}

	public String getScript() {
		return script.toString();
	}

	public ScriptletScope getScope() {
		return scope;
	}

	public void setScope(ScriptletScope scope) {
		this.scope = scope;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}
}
