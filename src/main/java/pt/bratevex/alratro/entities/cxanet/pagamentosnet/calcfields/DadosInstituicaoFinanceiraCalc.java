/*
 * Renders, for each shopping-cart row, a details icon that opens an Ext message box describing the
 * item's financial institution. prepareData runs one query for all active institutions, joined to
 * the natural and postal tables. It stores a ready-made HTML summary for each one in
 * instituicaoFinanceiraDetailsMap, keyed by institution id. getValue only looks up that map, so
 * prepareData must run before the rows are rendered, or every row shows the not-available message.
 * The map is never cleared, so entries stay from one prepareData call to the next.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.calcfields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.ShoppingCartItem;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class DadosInstituicaoFinanceiraCalc extends AbstractCalcField 
{
	ISIGESInstance alratro;
	Map<String,String> messages;
	/**
	 * Keyed by the institution id as a string. The value is HTML in which each data field is
	 * already HTML-escaped.
	 */
	HashMap<String, String> instituicaoFinanceiraDetailsMap=new HashMap<String, String>();
	
	public DadosInstituicaoFinanceiraCalc(Map<String,String> messages, ISIGESInstance alratro)
	{
		this.messages = messages;
		this.alratro   = alratro;
	}
	
	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID)
			throws ConfigurationException {
		
		ShoppingCartItem item = (ShoppingCartItem)record;
		// Uses the item's institution id as a string, the same key format prepareData stores.
		String financeiraInfo = instituicaoFinanceiraDetailsMap.get(item.getIdIfinanceira().toString());
		if(StringUtils.isBlank(financeiraInfo)){
			financeiraInfo = messages.get("dadosInstituicaoFinanceiraNaoDisponiveis");
		}
		// The text sits in a JavaScript string inside an href attribute. The browser undoes the
		// HTML escaping when it reads the attribute, and the script parser undoes the JavaScript
		// escaping, so Ext.Msg receives the original text with its <br /> tags.
		String msgScript = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(financeiraInfo));
		return "<a class=\"detailsIcon iconImage\"  title=\""+messages.get("dadosInstituicaoFinanceira")+"\" alt=\""+messages.get("dadosInstituicaoFinanceira")+"\" href=\"javascript:Ext.Msg.show({title: '"+messages.get("dadosInstituicaoFinanceira")+"', msg: '"+msgScript+"', buttons: Ext.Msg.OK, icon: Ext.Msg.OK});\"><img src=\"img/spacer.gif\" class=\"iconImage\" /></a>";
	}

	@Override
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
		
		List<Ifinanceira> ifinanceiraList = null;
		
		try {
			
			// Only institutions with activa = "S" are loaded. Items pointing to any other
			// institution fall back to the not-available message.
			ifinanceiraList = alratro.getCXA().getIfinanceiraDataSet().query()
					.equals("activa", "S")
					.addJoin(Ifinanceira.FK().tableNatural(), JoinType.LEFT_OUTER_JOIN)
					.addJoin(Ifinanceira.FK().tablePostais(), JoinType.LEFT_OUTER_JOIN)
					.asList();
			
			for (Ifinanceira financeira : ifinanceiraList) {
				StringBuilder ifinanceiraBuilder = new StringBuilder();
				ifinanceiraBuilder.append(messages.get("nomeInstituicaoFinanceira") + " "+ (StringUtils.isNotBlank(financeira.getNome())? StringEscapeUtils.escapeHtml(financeira.getNome()) : " - ")+"<br />");
				ifinanceiraBuilder.append(messages.get("contribuinteIntituicaoFinanceira") + " " + (StringUtils.isNotBlank(financeira.getNumberContribuinte())? StringEscapeUtils.escapeHtml(financeira.getNumberContribuinte()) : " - ")+"<br />");
				// Example: morada "Rua X", postal code 1000, subcode 100, postal description
				// "Lisboa" and country "Portugal" with ISO "PT" give "Rua X, 1000-100 Lisboa,
				// Portugal (PT)". With a blank morada the text starts with ", ".
				String endereco = "";
				if(StringUtils.isNotBlank(financeira.getMorada())){
						endereco = financeira.getMorada();
				}
				if(financeira.getTablePostais() != null){
					if(financeira.getTablePostais().getId().getCodePostal() != null && financeira.getTablePostais().getId().getCodeSubcod() != null){
						endereco += ", "+financeira.getTablePostais().getId().getCodePostal() + "-" + financeira.getTablePostais().getId().getCodeSubcod();
					} 
					if(StringUtils.isNotBlank(financeira.getTablePostais().getDescPostal())){
							endereco += " " + financeira.getTablePostais().getDescPostal();
					}
				}
				if(financeira.getTableNatural() != null){
					endereco += ", "+ financeira.getTableNatural().getDescNatural() + " (" + financeira.getTableNatural().getIso() + ")";
				}
				// The address is escaped as a whole after it is assembled. A blank result shows "
				// - ", like every other missing field.
				ifinanceiraBuilder.append(messages.get("enderecoInstituicaoFinanceira") +" " + (StringUtils.isNotBlank(endereco)? StringEscapeUtils.escapeHtml(endereco) : " - ")+"<br />");
				ifinanceiraBuilder.append(messages.get("telefoneInstituicaoFinanceira") + " "+ (StringUtils.isNotBlank(financeira.getTelefone())? StringEscapeUtils.escapeHtml(financeira.getTelefone()) : " - ")+"<br />");
				ifinanceiraBuilder.append(messages.get("faxInstituicaoFinanceira") + " " + (StringUtils.isNotBlank(financeira.getFax()) ? StringEscapeUtils.escapeHtml(financeira.getFax()) : " - ")+"<br />");
				ifinanceiraBuilder.append(messages.get("emailInstituicaoFinanceira") + " "+ (StringUtils.isNotBlank(financeira.getEmail()) ? StringEscapeUtils.escapeHtml(financeira.getEmail()) : " - ")); 
				instituicaoFinanceiraDetailsMap.put(financeira.getIdIfinanceira().toString(), ifinanceiraBuilder.toString());
			}
			
		} catch (DataSetException e) {
			// If the query fails, the map keeps whatever it already held, and rows without an
			// entry show the not-available message.
			e.printStackTrace();
		}
		
	}

	
	
}
