/*
 * Builds the action column of the grid of entity-association requests. getValue decides for each
 * row which JavaScript links to show: cancel request, remove entity and change entity.
 * getContributions emits the confirm-dialog functions those links call. The functions find the row
 * in extvar_pedidosAssociacaoEntidadesPagadoras_store by the id the link passes in. Whether a link
 * is shown depends on the flow's rules object and on the current user's role, both read through
 * the stored context. Dialog titles, messages and link labels all come from the stageMessages map
 * given to the constructor.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesConstants;
import pt.bratevex.alratro.model.rules.cxa.PedidosAssociacaoEntidadesFlow;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

public class AccaoExecutarPedidoAssocEntidade extends AbstractCalcField {

    /**
     * Joins the links in a single cell; it is placed only between two links, never before the
     * first.
     */
    private final String    SEPARADOR_ACCOES = " | ";		
    IDIFContext 			context;
	PedidosAssociacaoEntidadesFlow pedidosAssociacaoEntidadesFlow;
	/**
	 * Looked up by key for every title, message and label. The keys used here are cancelar,
	 * eliminar, alterar, desejaCancelarPedido, desejaEliminarEntidadeAssociada and
	 * desejaAlterarEntidadeAssociada.
	 */
	Map<String,String>     			stageMessages;

	public AccaoExecutarPedidoAssocEntidade(IDIFContext context, PedidosAssociacaoEntidadesFlow pedidosAssociacaoEntidadesFlow, Map<String,String> stageMessages) {
		this.context = context;
		this.pedidosAssociacaoEntidadesFlow = pedidosAssociacaoEntidadesFlow;
		this.stageMessages = stageMessages;
	}


	/**
	 * Adds the page-level JavaScript that the links from getValue call, so the function names here
	 * must match the "javascript:" hrefs built there. Message texts are pasted inside
	 * single-quoted JavaScript strings without escaping, so a quote in a message would end the
	 * string early.
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {
		
		 // Start from the contributions provided by the superclass
        List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);		

        // Each function opens a YES/NO Ext message box and acts only when the answer is "yes".
        JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("cancelarPedido");        
        StringBuffer snippet  =	new StringBuffer();
        


        snippet.append("function cancelarPedido(id){\n");
        snippet.append("    Ext.Msg.show({title: '" + stageMessages.get("cancelar") + "', \n");
        snippet.append("     msg: '" + stageMessages.get("desejaCancelarPedido") + "',  \n");
        snippet.append("     buttons: Ext.Msg.YESNO,  \n");
        snippet.append("       icon: Ext.MessageBox.QUESTION,  \n");
        snippet.append("        fn: function(resp)  \n");
        snippet.append("        {  \n");
        snippet.append("            if (resp==\"yes\") {  \n");
        // The id argument is the full ID attribute of the row, such as "12:34", because the store
        // is searched by the record's own id.
        snippet.append("  var record = extvar_pedidosAssociacaoEntidadesPagadoras_store.getById(id);\n");
        // beginEdit/endEdit wrap the change so the store records the operacao update as a single
        // edit of the record.
        snippet.append("    record.beginEdit();\n");
        // Sets the record's operacao field to the text of the CANCELAR action constant. The
        // removal function below does the same with ELIMINAR.
        snippet.append("    record.set('operacao', '" + PedidosAssociacaoEntidadesConstants.ACCAO_EXECUTAR.CANCELAR.toString() + "');\n");
        snippet.append("    record.endEdit();\n"); 
        snippet.append("        } \n");
        snippet.append("     }}) \n");
        snippet.append("}\n");
        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        
        jsDocumentContribution = new JavaScriptDocumentContribution("eliminarPedido");        
        snippet.append("function eliminarEntidadeAssociada(id){\n");
        snippet.append("    Ext.Msg.show({title: '" + stageMessages.get("eliminar") + "', \n");
        snippet.append("     msg: '" + stageMessages.get("desejaEliminarEntidadeAssociada") + "',  \n");
        snippet.append("     buttons: Ext.Msg.YESNO,  \n");
        snippet.append("       icon: Ext.MessageBox.QUESTION,  \n");
        snippet.append("        fn: function(resp)  \n");
        snippet.append("        {  \n");
        snippet.append("            if (resp==\"yes\") {  \n");                
        snippet.append("  var record = extvar_pedidosAssociacaoEntidadesPagadoras_store.getById(id);\n");
        snippet.append("    record.beginEdit();\n");
        snippet.append("    record.set('operacao', '" + PedidosAssociacaoEntidadesConstants.ACCAO_EXECUTAR.ELIMINAR.toString() + "');\n");
        snippet.append("    record.endEdit();\n"); 
        snippet.append("        } \n");
        snippet.append("     }}) \n");
        snippet.append("}\n");
        jsDocumentContribution = new JavaScriptDocumentContribution("alterarPedido");
        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);

        
        snippet.append("function alterarEntidadeAssociada(id){\n");
        snippet.append("    Ext.Msg.show({title: '" + stageMessages.get("alterar") + "', \n");
        snippet.append("     msg: '" + stageMessages.get("desejaAlterarEntidadeAssociada") + "',  \n");
        snippet.append("     buttons: Ext.Msg.YESNO,  \n");
        snippet.append("       icon: Ext.MessageBox.QUESTION,  \n");
        snippet.append("        fn: function(resp)  \n");
        snippet.append("        {  \n");
        snippet.append("            if (resp==\"yes\") {  \n");
        // Unlike the other two functions, changing an entity fills the association form from the
        // grid record and opens the dialog, without editing the store.
        snippet.append("                var form = getpedidosAssociacaoFilterFormFormObject();  \n");
        snippet.append("                form.clearUIErrors(); \n");
        snippet.append("                var record = extvar_pedidosAssociacaoEntidadesPagadoras_store.getById(id);\n");
        snippet.append("                Ext.get(\"idEntidadeAssociada\").dom.value = id;\n");
        // Puts the form into mode A of ACCAO_REGISTO and records which entity is being changed in
        // idEntidadeAssociada.
        snippet.append("                Ext.get(\"accaoForm\").dom.value = '" + PedidosAssociacaoEntidadesConstants.ACCAO_REGISTO.A.toString() + "';\n");
        snippet.append("                Ext.get(\"nome\").dom.value = record.data.NM_ENTIDAD;\n");
        snippet.append("                Ext.get(\"morada\").dom.value=record.data.DS_MORADA;\n");
        // Nationality is set only when the record has one, and the same code is then passed to the
        // page's nationality dependent-rule trigger.
        snippet.append("                 if (record.data.CD_NACIONA) {       \n");
        snippet.append("                           Ext.getCmp(\"nacionalidadecomp\").setValue(record.data.CD_NACIONA.toString());\n");
        snippet.append("                            parameterNacionalidadeDependentRuleTrigger0(record.data.CD_NACIONA.toString());\n");
        snippet.append("                }       \n");
        // Postal fields are filled only when both code and subcode are present. Otherwise they
        // keep whatever value they already had.
        snippet.append("                if (record.data.CD_POSTAL && record.data.CD_SUBCOD) {       \n");
        snippet.append("                    Ext.get(\"codPostMoradaEntidade\").dom.value=record.data.CD_POSTAL;\n");
        snippet.append("                    Ext.get(\"subPostMoradaEntidade\").dom.value=record.data.CD_SUBCOD;\n");
        snippet.append("                    loadInputcodPostMoradaEntidade(record.data.CD_POSTAL.toString(), record.data.CD_SUBCOD.toString()); \n");
        snippet.append("                }       \n");
        snippet.append("                Ext.get(\"nif\").dom.value=record.data.NR_CONTRIB;\n");
        snippet.append("                Ext.get(\"nomeContacto\").dom.value=record.data.NM_CONTACTO;\n");
        snippet.append("                Ext.get(\"telefone\").dom.value=record.data.NR_TELEF;\n");
        snippet.append("                Ext.get(\"email\").dom.value=record.data.DS_EMAIL;\n");
        // Decided once, when the script is generated, from the current user's preferences rather
        // than per record. For aluno users the script also copies PERC_PROP into
        // percentagemPropinas. If the preferences cannot be read, that line is left out and the
        // rest of the script is still built.
        try {
			if (NetpaUserPreferences.getUserPreferences(context).isAluno())
                snippet.append("                Ext.get(\"percentagemPropinas\").dom.value=record.data.PERC_PROP;\n");
		} catch (NetpaUserPreferencesException e) {
			e.printStackTrace();
		}        
        snippet.append("                Ext.get(\"percentagemEmolumentos\").dom.value=record.data.PERC_EMOL;\n");
        // In JavaScript, replace with a string pattern changes only the first match, so two calls
        // are needed to turn "YYYY-MM-DD" into "YYYY/MM/DD" before setting the date field.
        snippet.append("                       Ext.getCmp('dataInicial_date').setValue(record.data.DATE_INICIO.replace(\"-\",'/').replace(\"-\", \"/\"));\n");
        snippet.append("                       Ext.getCmp('dataFinal_date').setValue(record.data.DATE_FIM.replace(\"-\",'/').replace(\"-\", \"/\"));\n");
        // Clears any file chosen earlier so that an upload from a previous edit is not carried
        // over.
        snippet.append("                Ext.get('uploadDocumento').dom.value=\"\";\n");
        
        // Identity and contact fields are locked, so only the fields left enabled can be changed
        // in this mode, such as the percentages, dates and document.
        snippet.append("                Ext.get(\"nome\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"morada\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"telefone\").dom.disabled=true;\n");
        
        snippet.append("                Ext.getCmp(\"nacionalidadecomp\").setDisabled(\"true\");\n");
        snippet.append("                Ext.get(\"codPostMoradaEntidade\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"subPostMoradaEntidade\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"nif\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"nomeContacto\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"telefone\").dom.disabled=true;\n");
        snippet.append("                Ext.get(\"email\").dom.disabled=true;\n");
        
        // Opens the dialog only after every field has been filled and locked.
        snippet.append("                funcpedidoAssociacaoEntidadeDialog();\n");
        snippet.append("        } \n");
        snippet.append("     }}) \n");
        snippet.append("}\n");
        jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
        contributions.add(jsDocumentContribution);
        

        

		return contributions;

	}

	/**
	 * Returning null gives the framework no field to sort this column by.
	 */
	@Override
	public String getOrderByField() {		
		return null;
	}

	/**
	 * Builds the cell for one row from its ID attribute. It returns the permitted links joined by
	 * " | ", or "-" when none apply.
	 */
	@Override
	public String getValue(Object record, String calcFieldID) {

		List<String> listaAccoes = new ArrayList<String>();
		try 
		{
			GenericBeanAttributes generic = (GenericBeanAttributes)record;
	        String id = generic.getAttributeAsString("ID");
	        // ID has the form "<entidadeAssociada>[:<pedido>]"
	        String[] splitId = id.split(":");
	        String idPedido = "";
	        String idEntidadeAssociada = "";
	        // With no ':' (for example "12"), idPedido stays empty and the cancel link is skipped.
	        // With more than one ':' (for example "1:2:3"), idPedido also stays empty.
	        if (splitId.length == 2) 
	        	idPedido = splitId[1]; 
	        idEntidadeAssociada = splitId[0];
	        // Cancel is offered only for a row that carries a request id and only when the rules
	        // allow cancelling that request.
	        if (StringUtils.isNotEmpty(idPedido ) && pedidosAssociacaoEntidadesFlow.getPedidosAssociacaoEntidadesRules().canCancelarPedido(idPedido))
		         listaAccoes.add(TagLibUtils.getLink("javascript:cancelarPedido('" +  id + 
						"')", null, stageMessages.get("cancelar"), stageMessages.get("cancelar"), null, null));
	        // For aluno users, remove and change are offered together, both guarded by the aluno
	        // rule for the entity id.
	        if (NetpaUserPreferences.getUserPreferences(context).isAluno() && 
	        		(StringUtils.isNotEmpty(idEntidadeAssociada) && pedidosAssociacaoEntidadesFlow.getPedidosAssociacaoEntidadesRules().canEliminarOuAlterarEntidadeAssociadaAluno(idEntidadeAssociada))) {
	        	listaAccoes.add(TagLibUtils.getLink("javascript:eliminarEntidadeAssociada('" +  id + 
						"')", null, stageMessages.get("eliminar"), stageMessages.get("eliminar"), null, null));
	        	listaAccoes.add(TagLibUtils.getLink("javascript:alterarEntidadeAssociada('" +  id + 
						"')", null, stageMessages.get("alterar"), stageMessages.get("alterar"), null, null));
	        }
	        // The same two links for candidato users, checked by the candidato variant of the
	        // rule.
	        if (NetpaUserPreferences.getUserPreferences(context).isCandidato() && 
	        		(StringUtils.isNotEmpty(idEntidadeAssociada) && pedidosAssociacaoEntidadesFlow.getPedidosAssociacaoEntidadesRules().canEliminarOuAlterarEntidadeAssociadaCandidato(idEntidadeAssociada))) {
	        	listaAccoes.add(TagLibUtils.getLink("javascript:eliminarEntidadeAssociada('" +  id + 
						"')", null, stageMessages.get("eliminar"), stageMessages.get("eliminar"), null, null));
	        	listaAccoes.add(TagLibUtils.getLink("javascript:alterarEntidadeAssociada('" +  id + 
						"')", null, stageMessages.get("alterar"), stageMessages.get("alterar"), null, null));
	        }
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		// Example: with cancel and remove allowed, the cell becomes the cancel link, then " | ",
		// then the remove link.
		StringBuffer result = new StringBuffer();
		if (listaAccoes.size() > 0)
		{
			for (String accao: listaAccoes) {
				if (result.length() > 0) 
				{
					result.append(SEPARADOR_ACCOES);
				}
				result.append(accao);
			}
		}
		else
		{
			// "-" marks a row with no available action, including one where building the links
			// failed before any was added.
			result.append("-");
		}
		return result.toString();
	}

}
