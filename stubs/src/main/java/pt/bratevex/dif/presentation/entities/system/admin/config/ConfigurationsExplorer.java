// Stand-in for the framework's configuration explorer stage: reads the framework's configuration points at its start; its view
// gives the tree of points (filtered by searchNodesAndKeys) and the properties of the selected one.
package pt.bratevex.dif.presentation.entities.system.admin.config;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.utils.config.ConfigAPI;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class ConfigurationsExplorer {

	protected ConfigAPI configAPI = new ConfigAPI();

	@Parameter
	protected String searchNodesAndKeys;

	@Parameter
	protected String selectedItem;

	@InjectMessages
	protected Map<String, String> messages;

	@Init
	protected void readConfigurationPoints() {
		configAPI.readConfigurationsPointsForPackage("pt.bratevex.dif");
	}

	public abstract List<TreeItemDefinition> getConfigItems() throws ConfigurationException;

	public abstract List<PropertiesEditorItem> getProps() throws ConfigurationException;
}
