// Stand-in for the framework's wizard step: its label, the stage's name and id, and whether it is enabled, accessible and shown.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans;

public class WizardStepItem {

	private final String label, stageName, stageId;

	private final boolean enabled, accessible, visible;

	public WizardStepItem(String label, String stageName, String stageId, boolean enabled, boolean accessible, boolean visible) {
		this.label = label;
		this.stageName = stageName;
		this.stageId = stageId;
		this.enabled = enabled;
		this.accessible = accessible;
		this.visible = visible;
	}

	public String getLabel() {
		return label;
	}

	public String getStageId() {
		return stageId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isAccessible() {
		return accessible;
	}
}
