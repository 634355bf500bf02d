// Stand-in for the framework's form tag helper: merges a form's submitted bean into the stored one.
package pt.bratevex.dif.presentation.views.jsp.taglibs.form;

import java.beans.PropertyDescriptor;

import org.apache.commons.beanutils.PropertyUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.host.StageRunner;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

public class Form {

	/**
	 * Copies into the stored bean the plain attributes of the form's bean that the request submitted as fields of the form; the
	 * others stay as stored. Relations are not merged (the callers give none).
	 */
	public static void mergeBean(IBeanAttributes stored, IBeanAttributes submitted, IDIFContext context, String formId,
	        AbstractBeanRelationsAttributes.AbstractRelations[] relations) throws Exception {
		for (PropertyDescriptor property : PropertyUtils.getPropertyDescriptors(stored.getClass()))
			if (context.getRequest().getParameters().containsKey(property.getName()) && StageRunner.plainAttribute(property))
				property.getWriteMethod().invoke(stored, PropertyUtils.getProperty(submitted, property.getName()));
	}
}
