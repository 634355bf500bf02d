// Stand-in for the framework's wizard stage base: the steps of a wizard, which of them may be shown, and the navigation of the
// wizard's form (the step posted in _wiz_step, the button in _wiz_nav_action): submit of the posted step, then a redirect to the
// step moved to, or the entry of the requested step.
package pt.bratevex.dif.presentation.views.jsp.entities.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.host.DIFContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractWizardStage {

	@Context
	protected IDIFContext context;

	@InjectParameterErrors
	protected ParameterErrors errors;

	private WizardDefinition wizardDefinition;

	private int step;

	protected abstract WizardDefinition initializeWizardDefinition(WizardDefinition definition);

	protected WizardDefinition getWizardDefinition() throws ConfigurationException {
		if (wizardDefinition == null)
			wizardDefinition = initializeWizardDefinition(new WizardDefinition());
		return wizardDefinition;
	}

	protected boolean isStepAccessible(int stepNumber) throws ConfigurationException {
		List<WizardStepItem> items = getWizardDefinition().getItems();
		return stepNumber >= 1 && stepNumber <= items.size() && items.get(stepNumber - 1).isAccessible();
	}

	protected boolean isStepEnabled(int stepNumber) throws ConfigurationException {
		List<WizardStepItem> items = getWizardDefinition().getItems();
		return stepNumber >= 1 && stepNumber <= items.size() && items.get(stepNumber - 1).isEnabled();
	}

	protected ViewObject cancel(IDIFContext context, int currentStep) throws ConfigurationException {
		return null;
	}

	protected ViewObject finish(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

	private boolean redirected() {
		return ((DIFContext) context).getRedirect() != null;
	}

	/** Shows a step: this stage's when it is this one (entering it), else a redirect to its stage. */
	private void show(int target) throws Exception {
		WizardDefinition definition = getWizardDefinition();
		String stageId = definition.getItems().get(target - 1).getStageId();
		step = target;
		if (stageId.equalsIgnoreCase(String.valueOf(context.getRequest().getParameter("stage"))))
			wizardStepEnter(context, target);
		else
			context.redirectTo(stageId);
	}

	/** The step may be shown: accessible and enabled. */
	private boolean open(int stepNumber) throws ConfigurationException {
		return isStepAccessible(stepNumber) && isStepEnabled(stepNumber);
	}

	@Execute
	public void executeWizard() throws Exception {
		WizardDefinition definition = getWizardDefinition();
		int size = definition.getItems().size();
		int current = definition.getStepNumber(String.valueOf(context.getRequest().getParameter("stage")));
		if (definition.getName().equals(context.getRequest().getParameter("_formsubmitname"))) {
			Object posted = context.getRequest().getParameter(WizardDefinition.STEP);
			if (posted != null && posted.toString().matches("\\d+"))
				current = Integer.parseInt(posted.toString());
			step = current;
			String navigation = definition.getNavigation((String) context.getRequest().getParameter(WizardDefinition.NAV_ACTION));
			if ("cancel".equals(navigation)) {
				cancel(context, current);
				if (!redirected())
					show(1);
				return;
			}
			if ("finish".equals(navigation)) {
				finish(context, current);
				return;
			}
			int target = current - 1;
			if ("next".equals(navigation)) {
				wizardStepSubmit(context, current);
				if (errors.hasErrors() || redirected())
					return;
				target = Math.min(current + 1, size);
			}
			if (target >= 1 && open(target))
				show(target);
			else
				show(current);
			return;
		}
		// a step asked for directly: the nearest step at or before it that may be shown
		int target = current;
		while (target > 1 && !open(target))
			target--;
		show(Math.max(target, 1));
	}

	/** The wizard as the page shows it: the step shown and each step with its label, stage and whether it may be shown. */
	public Map<String, Object> getWizard() throws ConfigurationException {
		WizardDefinition definition = getWizardDefinition();
		List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
		for (int i = 1; i <= definition.getItems().size(); i++) {
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("label", definition.getItems().get(i - 1).getLabel());
			item.put("stageId", definition.getItems().get(i - 1).getStageId());
			item.put("accessible", isStepAccessible(i));
			item.put("enabled", isStepEnabled(i));
			steps.add(item);
		}
		Map<String, Object> wizard = new LinkedHashMap<String, Object>();
		wizard.put("name", definition.getName());
		wizard.put("step", step);
		wizard.put("steps", steps);
		wizard.put("showPrevious", definition.getShowPrevious());
		wizard.put("showNext", definition.getShowNext());
		wizard.put("showCancel", definition.getShowCancel());
		wizard.put("next", definition.getCustomMessageNext());
		wizard.put("previous", definition.getCustomMessagePrevious());
		return wizard;
	}
}
