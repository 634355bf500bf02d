/*
 * Extends the configuration explorer to build the admin tree of configuration nodes and the
 * editable property list for the selected node. getConfigItems reads the configuration points for
 * the package and sorts them. It drops private ones and those that fail the search text, then
 * turns each path into nested tree nodes keyed by colon-joined segments. getProps reverses that
 * keying: it turns the selected key back into a slash path, finds the configuration class by
 * virtual path and builds one editor item per non-private key. Both use the inherited configAPI;
 * getConfigItems reads searchNodesAndKeys, and getProps reads selectedItem.
 */
package pt.bratevex.alratro.entities.cxanet.admin;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.presentation.entities.system.admin.config.ConfigurationsExplorer;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.PropertiesEditorItem;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigItem;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

@StageDefinition(
	name="Configuration Editor",
	service="configservice"
)
@View(
	target="internal/admin/config.jsp"
)
@Callback
public class ConfigurationsExplorerCXA extends ConfigurationsExplorer {

	@Override
	public List<TreeItemDefinition> getConfigItems() throws ConfigurationException {
		List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();
		List<String> configEntries = new ArrayList<String>();
		Map<String, TreeItemDefinition> itemIndex = new HashMap<String, TreeItemDefinition>();
		// PRIMARY strength makes the final comparison ignore differences of case and accents.
		Collator collatorInstance = Collator.getInstance();
		
		collatorInstance.setStrength(Collator.PRIMARY);
		
		configAPI.readConfigurationsPointsForPackage("pt.bratevex.dif");
		configEntries.addAll(configAPI.getCacheConfigurationPoints().keySet());
		Collections.sort(configEntries, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				// Entries starting with "dif2", "documentrepository" or "digi utils"
				// (case-insensitive) sort after all others.
				boolean o1IsTechnical = o1.toLowerCase().startsWith("dif2") || o1.toLowerCase().startsWith("documentrepository") || o1.toLowerCase().startsWith("digi utils");
				boolean o2IsTechnical = o2.toLowerCase().startsWith("dif2") || o2.toLowerCase().startsWith("documentrepository") || o2.toLowerCase().startsWith("digi utils"); 
				
				if (o1IsTechnical && !o2IsTechnical) {
					return 1;
				}
				if (!o1IsTechnical && o2IsTechnical) {
					return -1;
				}

				// Each key is swapped for its virtual path, when the class has one, before the
				// remaining comparisons.
				try {
					Class<?> configClazz1 = (Class<?>) configAPI.getCacheConfigurationPoints().get(o1);
					ConfigVirtualPathForNode virtualPathAnnotation1 = configClazz1.getAnnotation(ConfigVirtualPathForNode.class);
					if (virtualPathAnnotation1 != null) {
						o1 = virtualPathAnnotation1.value();
					}
					
					Class<?> configClazz2 = (Class<?>) configAPI.getCacheConfigurationPoints().get(o2);
					ConfigVirtualPathForNode virtualPathAnnotation2 = configClazz2.getAnnotation(ConfigVirtualPathForNode.class);
					if (virtualPathAnnotation2 != null) {
						o2 = virtualPathAnnotation2.value();
					}
				}
				catch (ConfigurationException e) {
					e.printStackTrace();
				}
				// A node ending in "Gerais" or "General" sorts before other paths that share its
				// parent prefix. For example, "CXA/Gerais" sorts before "CXA/Pagamentos".
				// A node with no parent ("General") shares the empty prefix with every path.
				if ((o1.endsWith("Gerais") || o1.endsWith("General")) && o2.startsWith(o1.substring(0, Math.max(0, o1.lastIndexOf("/"))))) {
					return -1;
				}
				else if ((o2.endsWith("Gerais") || o2.endsWith("General")) && o1.startsWith(o2.substring(0, Math.max(0, o2.lastIndexOf("/"))))) {
					return 1;
				}
				else {
					// Paths that are neither technical nor a "Gerais"/"General" node are ordered
					// alphabetically by the collator.
					return collatorInstance.compare(StringUtils.nvl(o1, "").toLowerCase(), StringUtils.nvl(o2, "").toLowerCase());
				}
			}
		});

		// Nodes are created in sorted order, so siblings appear in the tree in that order.
		for (String configRealPath : configEntries) {

			try {
				Class<?> configClazz = (Class<?>) configAPI.getCacheConfigurationPoints().get(configRealPath);

				// Configuration classes marked ConfigPrivate are never shown.
				if (((Class<?>) configAPI.getCacheConfigurationPoints().get(configRealPath)).getAnnotation(ConfigPrivate.class) == null) {

					String configPath = configRealPath;
					boolean applyCamelCase = true;
					ConfigVirtualPathForNode virtualPathAnnotation = configClazz.getAnnotation(ConfigVirtualPathForNode.class);
					if (virtualPathAnnotation != null) {
						configPath = virtualPathAnnotation.value();
						// A virtual path is displayed as written, without camel-case splitting.
						applyCamelCase = false;
					}

					// A blank search shows every node; otherwise the path is matched
					// case-insensitively, and failing that each item's name and description.
					boolean showItem = StringUtils.isBlank(searchNodesAndKeys) || configPath.toLowerCase().contains(searchNodesAndKeys.toLowerCase());

					if (!showItem) {

						for (ConfigItem configItem : configAPI.getConfigItemsMap(configClazz)) {

							if (configItem.getName().toLowerCase().contains(searchNodesAndKeys.toLowerCase()) || StringUtils.nvl(configItem.getDescription(), "").toLowerCase().contains(searchNodesAndKeys.toLowerCase())) {

								showItem = true;
								break;
							}
						}
					}

					if (showItem) {

						TreeItemDefinition newNode = null;
						String[] parts = configPath.split("/");

						// A single-segment path becomes a top-level node directly and is not put
						// in itemIndex.
						if (parts.length == 1) {

							// Every "dif2" and then the first "Dif2" in the label are shown as
							// "DIF".
							newNode = new TreeItemDefinition(configPath, StringEscapeUtils.escapeHtml(applyCamelCase ? StringUtils.camelCaseToString(configPath) : configPath)
							.replace("dif2", "DIF").replaceFirst("Dif2", "DIF"));

							items.add(newNode);
						}
						else {

							String parcialPath = null;
							TreeItemDefinition parentNode = null;

							for (int partNumber = 0; partNumber < parts.length; partNumber++) {

								if (parcialPath == null) {
									parcialPath = parts[partNumber];
								}
								else {
									// For "CXA/Pagamentos/MBWay" the keys built are "CXA",
									// "CXA:Pagamentos" and "CXA:Pagamentos:MBWay"; getProps turns
									// the colons back into slashes.
									parcialPath += ":" + parts[partNumber];
								}

								// Reusing an indexed node merges paths that share a prefix under
								// one parent.
								newNode = itemIndex.get(parcialPath);

								if (newNode == null) {

									String pathName =  applyCamelCase ? StringUtils.camelCaseToString(parts[partNumber]) : parts[partNumber];
									// Only the first segment gets the DIF replacement.
									if (partNumber == 0) {
										pathName = pathName.replaceFirst("dif2", "DIF").replaceFirst("Dif2", "DIF");
									}
									newNode = new TreeItemDefinition(parcialPath, pathName);
									itemIndex.put(parcialPath, newNode);

									if (parentNode == null) {
										items.add(newNode);
									}
									else {
										parentNode.getItems().add(newNode);
									}
								}

								parentNode = newNode;
							}
						}
					}
				}
			}
			catch (Exception e) {
				// A failing entry is logged and skipped; the remaining entries are still
				// processed.
				DIFLogger.getLogger().info("Error reading config path: " + configRealPath);
			}
		}

		return items;
	}

	@Override
	public List<PropertiesEditorItem> getProps() throws ConfigurationException {
		
		List<PropertiesEditorItem> props = new ArrayList<PropertiesEditorItem>();

		if (selectedItem != null) {
			
			// For example, "CXA:Pagamentos__Online" becomes "CXA/Pagamentos Online".
			String configPathProcessed = selectedItem.replaceAll(":", "/").replaceAll("__", " ");
			// An unknown path gives a null class and an empty list is returned.
			Class<?> clazz = ((Class<?>) configAPI.getCacheConfigurationPointsByVirtualPath().get(configPathProcessed));

			 if (clazz != null) {
				 
				 List<ConfigItem> configItems = configAPI.getConfigItemsMap(clazz);
				
				String propValue = null;
				
				for (ConfigItem configItem : configItems) {
					
					if (!configItem.isPrivate()) {
					
						propValue = configAPI.readConfigItemValue(configPathProcessed, configItem.getKey());
						String label = null;
						PropertiesEditorItem item = new PropertiesEditorItem();
						
						item.setName(configItem.getKey());
						item.setItemType(configItem.getItemClass());
						// A value counts as custom whenever the stored value is not the
						// "#DefaultValue#" marker.
						item.setCustomValue(!"#DefaultValue#".equals(propValue));
						item.setLovAjaxEvent(configItem.getLovAjaxEvent());
						item.setLovValues(configItem.getLovValues());
	
						label = configItem.getName();
	
						if (item.isCustomValue()) {
	
							// For custom values the label carries the default in a hidden div
							// whose id is the key, a revert-to-default link, the escaped name in
							// bold, and an asterisk.
							label = "<div style=\"display:none;\" id=\"" + configItem.getKey() +"\">" + 
											(StringUtils.isNotEmpty(configItem.getDefaultValue()) ? 
													StringEscapeUtils.escapeHtml(configItem.getDefaultValue()) : "")
										+
										"</div>" 
										+  " <a href=\"javascript:resetItemToDefault();\">"
										+  "<img width=\"15px\" title=\"" + messages.get("revertToDefault") + "\" alt=\"" + messages.get("revertToDefault")
										+  "\" src=\"img/icon_back_s.png\"/></a>"
										+ "<span class=\"bold\">"
										+ StringEscapeUtils.escapeHtml(label)
										+ "</span>" + "<span class=\"must\">*</span>";
						}
	
						if (StringUtils.isNotBlank(configItem.getDescription())) {
	
							// The description is appended with single quotes backslash-escaped.
							label += "<br/><p class=\"gray paddingtop15 padding10 wrap\"><i>"
									+ configItem.getDescription().replace("'", "\\'") + "</i></p>";
						}
						
						item.setLabel(label);
						
						// The shown value is the stored one when custom, else the declared
						// default; a null in either case becomes an empty string.
						if (item.isCustomValue()) {
							item.setValue(propValue);
						}
						else {
							item.setValue(configItem.getDefaultValue());
						}
						
						if (item.getValue() == null) {
							item.setValue("");
						}
						
						props.add(item);
					}
				}
			 }
		}

		return props;
	}
	
}
