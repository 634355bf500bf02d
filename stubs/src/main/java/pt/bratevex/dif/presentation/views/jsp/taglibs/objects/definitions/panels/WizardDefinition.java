// Stand-in for the framework's wizard definition: name, texts, buttons, steps, and the step a request shows.
package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFRequest;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.WizardStepItem;

public class WizardDefinition {

	/** The request parameters of a wizard's form: the step it was posted from and the button pressed. */
	public static final String STEP = "_wiz_step", NAV_ACTION = "_wiz_nav_action";

	private String name, title, description, indexLayout, customMessageFinish, customMessagePrevious, customMessageNext, submitMaskText;

	private boolean hasIndexPage, showIndex, showCancel, showFinish, showProgress, showPrevious = true, showNext = true;

	private List<WizardStepItem> items = new ArrayList<WizardStepItem>();

	/** The position (1-based) of a stage among the steps, 0 when it is none of them. */
	public int getStepNumber(String stageId) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getStageId().equalsIgnoreCase(stageId))
				return i + 1;
		return 0;
	}

	/** Which of next, previous, cancel or finish a button label stands for (next when none). */
	public String getNavigation(String label) {
		if (label != null && (label.equalsIgnoreCase(customMessagePrevious) || label.equalsIgnoreCase("previous")))
			return "previous";
		if (label != null && label.equalsIgnoreCase("cancel"))
			return "cancel";
		if (label != null && (label.equalsIgnoreCase(customMessageFinish) || label.equalsIgnoreCase("finish")))
			return "finish";
		return "next";
	}

	/** The step a request shows: when this wizard's form was posted, the posted step moved by the button; else the requested stage's step. */
	public static int getWizardActiveStepNumber(IDIFRequest request, String wizardName, boolean hasIndexPage, boolean navigate, WizardDefinition definition) {
		int step = definition.getStepNumber(String.valueOf(request.getParameter("stage")));
		Object posted = request.getParameter(STEP);
		if (wizardName.equals(request.getParameter("_formsubmitname")) && posted != null && posted.toString().matches("\\d+")) {
			step = Integer.parseInt(posted.toString());
			if (navigate) {
				String navigation = definition.getNavigation((String) request.getParameter(NAV_ACTION));
				step += "next".equals(navigation) ? 1 : "previous".equals(navigation) ? -1 : 0;
			}
		}
		return Math.max(hasIndexPage ? 0 : 1, Math.min(step, definition.getItems().size()));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIndexLayout(String indexLayout) {
		this.indexLayout = indexLayout;
	}

	public boolean getHasIndexPage() {
		return hasIndexPage;
	}

	public void setHasIndexPage(boolean hasIndexPage) {
		this.hasIndexPage = hasIndexPage;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public boolean getShowCancel() {
		return showCancel;
	}

	public void setShowCancel(boolean showCancel) {
		this.showCancel = showCancel;
	}

	public void setShowFinish(boolean showFinish) {
		this.showFinish = showFinish;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean getShowPrevious() {
		return showPrevious;
	}

	public void setShowPrevious(boolean showPrevious) {
		this.showPrevious = showPrevious;
	}

	public boolean getShowNext() {
		return showNext;
	}

	public void setShowNext(boolean showNext) {
		this.showNext = showNext;
	}

	public void setCustomMessageFinish(String customMessageFinish) {
		this.customMessageFinish = customMessageFinish;
	}

	public String getCustomMessagePrevious() {
		return customMessagePrevious;
	}

	public void setCustomMessagePrevious(String customMessagePrevious) {
		this.customMessagePrevious = customMessagePrevious;
	}

	public String getCustomMessageNext() {
		return customMessageNext;
	}

	public void setCustomMessageNext(String customMessageNext) {
		this.customMessageNext = customMessageNext;
	}

	public void setSubmitMaskText(String submitMaskText) {
		this.submitMaskText = submitMaskText;
	}

	public List<WizardStepItem> getItems() {
		return items;
	}

	public void setItems(List<WizardStepItem> items) {
		this.items = items;
	}
}
