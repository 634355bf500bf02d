/*
 * Backs an administration stage that edits online-payment settings, either globally or for one
 * financial institution. execute defaults the institution filter to the Geral sentinel and
 * publishes which payment applications are registered, while the option getters and AJAX combo
 * handlers fill the view's selectors. Each AJAX getter turns the current filter into null (global)
 * or a validated institution id and returns the matching configuration bean. Most form submits
 * resolve the institution from their own request parameter, copy prefixed request values onto one
 * or two provider beans and write them. Every submit then ends by calling
 * submitformPagamentoOnlineConfiguration, so the shared PagamentosOnlineConfiguration is saved for
 * the same institution.
 */
package pt.bratevex.alratro.entities.cxanet.admin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ecommerce.impl.spg.SPGAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.impl.spg.creditcard.SPG_CreditCardConfigurations;
import pt.bratevex.dif.ecommerce.impl.spg.mbway.SPG_MBWAYConfigurations;
import pt.bratevex.dif.ecommerce.impl.spg.refmb.SPG_RefMBRealTimeConfigurations;
import pt.bratevex.dif.ecommerce.mbway.MBWAYConfigurations;
import pt.bratevex.dif.ecommerce.paypal.PayPalConfigurations;
import pt.bratevex.dif.ecommerce.redunicre.RedunicreConfigurations;
import pt.bratevex.dif.ecommerce.refmb.sibsrealtime.SIBSOPPRefMBRealTimeConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPAuthenticationConfigurations;
import pt.bratevex.dif.ecommerce.sibsopp.SIBSOPPConfigurations;
import pt.bratevex.dif.ecommerce.tpavirtual.TPAVirtualConfigurations;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cxa.ContaBanc;
import pt.bratevex.alratro.model.data.cxa.Ifinanceira;
import pt.bratevex.alratro.model.data.cxa.TableEmolume;
import pt.bratevex.alratro.model.data.cxa.TableTippag;
import pt.bratevex.alratro.model.rules.cxa.config.CXAConfiguration;
import pt.bratevex.alratro.model.rules.cxa.config.PagamentosOnlineConfiguration;
import pt.bratevex.utils.common.BeanInspector;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.AbstractConfigurationsImpl;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.ioc.exception.IoCException;
import pt.bratevex.utils.ioc.guice.IoCRegistryGuiceImpl;

@StageDefinition(name = "CXANet Configuration Editor", service = "CXANetConfigurationService")
@View(target = "cxanet/admin/PagamentosOnlineConfigurationsEditor.jsp")
@Callback
public class PagamentosOnlineConfigurationsEditor {

	/**
	 * Sentinel value for the global entry of the institution selector. The getters and submits
	 * compare against it case-sensitively and replace it with null, which the getInstance calls
	 * and write branches treat as the global configuration.
	 */
	public static final String GERAL_ID = "Geral";

	/**
	 * Request context: the getters and submits read form values from its request parameter map,
	 * and execute publishes stage results on it.
	 */
	@Context
	protected IDIFContext context;

	/**
	 * Selected institution id, or the Geral sentinel. execute replaces null with GERAL_ID. If an
	 * AJAX getter still sees null, it also ends on the global configuration, because null fails
	 * the equals test and validarInstituicaoFinanceira returns null unchanged.
	 */
	@Parameter(linkToForm = "instituicaoFinanceiraForm")
	protected String instituicaoFinanceiraFilter;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;

	/**
	 * Data access entry point; getCXA() supplies the datasets behind the combo boxes and the
	 * institution list.
	 */
	@InjectALRATRO
	protected ISIGESInstance alratro;

	/**
	 * Declared with the numeric constraint and bound to the form named in linkToForm. The MBWAY
	 * and Referencias Multibanco limits link to formPagamentoOnlineConfiguration, not to a
	 * provider form.
	 */
	@Parameter(linkToForm = "formPagamentoOnlineConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoMBWAY;

	@Parameter(linkToForm = "formPayPalConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoPayPal;

	@Parameter(linkToForm = "formRedUnicreConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoREDUNICRE;

	@Parameter(linkToForm = "formPagamentoOnlineConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoReferenciasMultiBanco;

	@Parameter(linkToForm = "formsibsoppCreditCardConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoSIBSOPP;

	@Parameter(linkToForm = "formTpaVirtualConfiguration", constraints = "numeric")
	protected String valorMaximoPagamentoTPAVirtual;

	@Parameter(linkToForm = "formPagamentoOnlineConfiguration", constraints = "numeric")
	protected String valorMinimoPagamentoMBWAY;

	@Parameter(linkToForm = "formPayPalConfiguration", constraints = "numeric")
	protected String valorMinimoPagamentoPayPal;

	@Parameter(linkToForm = "formRedUnicreConfiguration", constraints = "numeric")
	protected String valorMinimoPagamentoREDUNICRE;

	@Parameter(linkToForm = "formPagamentoOnlineConfiguration", constraints = "numeric")
	protected String valorMinimoPagamentoReferenciasMultiBanco;

	@Parameter(linkToForm = "formsibsoppCreditCardConfiguration", constraints = "numeric")
	protected String valorMinimoPagamentoSIBSOPP;

	@Parameter(linkToForm = "formPagamentoOnlineConfiguration", constraints = "numeric")
	protected String valorTaxaAdicionalMBWAY;

	@Parameter(linkToForm = "formRedUnicreConfiguration", constraints = "numeric")
	protected String valorTaxaAdicionalREDUNICRE;

	@Parameter(linkToForm = "formsibsoppCreditCardConfiguration", constraints = "numeric")
	protected String valorTaxaAdicionalSIBSOPP;

	@Parameter(linkToForm = "formTpaVirtualConfiguration", constraints = "numeric")
	protected String valorTaxaAdicionalTPAVirtual;

	@Parameter(linkToForm = "formPayPalConfiguration", constraints = "numeric")
	protected String valorTaxaAdicionalTaxaPayPal;

 	/**
 	 * Localized labels looked up by key for the option lists: geral, sibsDPG, sibsSPG, true and
 	 * false.
 	 */
 	@InjectMessages
 	Map<String,String> messages;
 	
	/**
	 * Sets the starting filter, then asks the registration manager whether each of three
	 * applications is registered. It publishes the answers as the stage results SIBSOPPRegistered,
	 * PAYPALRegistered and TPAVirtualRegistered for the view.
	 */
	@Execute
	public void execute() {
		// With no submitted filter, the page starts on the global configuration.
		if (instituicaoFinanceiraFilter == null)
			instituicaoFinanceiraFilter = GERAL_ID;

		IRegistrationManager registrationManager = DIFIoCRegistry.getRegistry().getImplementation(IRegistrationManager.class);

		context.addStageResult("SIBSOPPRegistered", registrationManager.isApplicationRegistered("sibsoppapplication"));
		context.addStageResult("PAYPALRegistered", registrationManager.isApplicationRegistered("paypal"));
		context.addStageResult("TPAVirtualRegistered", registrationManager.isApplicationRegistered("tpavirtual"));
	}

	/**
	 * The id is appended to a configuration path such as "ALRATRO/CXAnet/Pagamentos/" + id, so any
	 * id with "/", "\\" or ".." is refused with IllegalArgumentException. That stops it from
	 * naming another node in the tree. Null passes through unchanged and means the global
	 * configuration.
	 */
	private static String validarInstituicaoFinanceira(String idInstituicaoFinanceira) {
		// The checks are plain substring tests, so an id such as a..b is refused as well, while an
		// id of digits such as 12 passes unchanged.
		if (idInstituicaoFinanceira != null && (idInstituicaoFinanceira.contains("/") || idInstituicaoFinanceira.contains("\\") || idInstituicaoFinanceira.contains("..")))
			throw new IllegalArgumentException("Invalid instituicaoFinanceira: " + idInstituicaoFinanceira);
		return idInstituicaoFinanceira;
	}

	/**
	 * Fixed card brand options; each value is the same string as its label.
	 */
	public List<Option<String>> getBrands() throws Exception {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<>("VISA", "VISA"));
		result.add(new Option<>("MASTER", "MASTER"));
		return result;
	}

	/**
	 * Combo-box data from the emolument table, labelled by descEmolume and narrowed by two
	 * equality filters that keep rows whose codePublico and activo fields are S.
	 */
	@OnAJAX("getEmolumentos")
	public IJSONResponse getEmolumentos() {

		JSONResponseDataSetComboBox<TableEmolume> response = new JSONResponseDataSetComboBox<TableEmolume>(alratro.getCXA().getTableEmolumeDataSet(), "descEmolume", true);

		response.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
		response.addFilter(new Filter("activo", FilterType.EQUALS, "S"));

		return response;
	}

	/**
	 * Fixed intermediary choices for the SIBS OPP form: code N is labelled Netcaixa and R is
	 * labelled Redunicre.
	 */
	public List<Option<String>> getIntermediariosSibsOPP() {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<>("N", "Netcaixa"));
		result.add(new Option<>("R", "Redunicre"));
		return result;
	}

	/**
	 * Combo-box data over the bank account dataset, labelled by descricao, with no filter added.
	 */
	@OnAJAX("getListaContasBancarias")
	public IJSONResponse getListaContasBancarias() {
		JSONResponseDataSetComboBox<ContaBanc> response = new JSONResponseDataSetComboBox<ContaBanc>(alratro.getCXA().getContaBancDataSet(), "descricao", true);

		return response;
	}

	/**
	 * Builds the institution selector. With multi-institution mode off there is a single Geral
	 * entry. With it on there is one entry per active institution, keyed by its id.
	 */
	public List<Option<String>> getOpcoesInstituicaoFinanceiraFilter() throws Exception {

		List<Option<String>> result = new ArrayList<Option<String>>();

		if (!CXAConfiguration.getInstance().getMultiInstituicaoFinanceiraAtivo())
			result.add(new Option<>(GERAL_ID, messages.get("geral")));
		else {

			// Devolver tabela Ifinanceira (Apenas as Activas)
			Query<Ifinanceira> query = alratro.getCXA().getIfinanceiraDataSet().query();

			// sortBy is called for nome before abreviatura. With keys applied in call order,
			// abreviatura only breaks ties between equal names.
			query.sortBy("nome", SortMode.ASCENDING);
			query.sortBy("abreviatura", SortMode.ASCENDING);

			// Only rows flagged activa = S are listed, so an inactive institution cannot be picked
			// from the selector.
			query.equals("activa", "S");

			for (Ifinanceira ifinanceira : query.asList()) {

				// The label prefers the abbreviation and falls back to the name when the
				// abbreviation is empty, then appends the id. For example, an empty abbreviation,
				// name Banco and id 12 give Banco (12). The option value is just 12, which later
				// becomes the path segment in the submits.
				result.add(new Option<>(ifinanceira.getIdIfinanceira().toString(), (StringUtils.isNotEmpty(ifinanceira.getAbreviatura()) ? ifinanceira.getAbreviatura() : ifinanceira.getNome()) + " (" + ifinanceira.getIdIfinanceira().toString() + ")"));
				
			}

		}
		// With multi-institution mode on and no active institution, the list is empty, without
		// even a Geral entry.
		return result;
	}

	/**
	 * Returns the shared online-payment bean for the selected institution, or the global one for
	 * Geral or null. An id containing a path separator or .. raises IllegalArgumentException
	 * before any lookup.
	 */
	@OnAJAX("getPagamentosOnlineConfiguration")
	public PagamentosOnlineConfiguration getPagamentosOnlineConfiguration() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		// Only this getter turns off purging of null values from its JSON response, so attributes
		// without a value are still sent to the form.
		context.setPurgeNullValuesFromJSONResponse(false);

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);

		return PagamentosOnlineConfiguration.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule as getPagamentosOnlineConfiguration, returning the PayPal bean for that
	 * institution or the global one.
	 */
	@OnAJAX("getPayPalConfigurationRequest")
	public PayPalConfigurations getPayPalConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return PayPalConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns the Redunicre bean that submitformRedUnicreConfiguration
	 * writes.
	 */
	@OnAJAX("getRedUnicreConfigurationRequest")
	public RedunicreConfigurations getRedUnicreConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return RedunicreConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns the SPG-side authentication bean that
	 * submitformsibsoppAuthenticationConfiguration writes alongside the SIBS OPP one.
	 */
	@OnAJAX("getSPGAuthenticationConfigurationRequest")
	public SPGAuthenticationConfigurations getSPGAuthenticationConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SPGAuthenticationConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns the SPG credit card bean stored under ECommerce/SPG/CreditCard.
	 */
	@OnAJAX("getSPGCreditCardConfigurationRequest")
	public SPG_CreditCardConfigurations getSPGCreditCardConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SPG_CreditCardConfigurations.getInstance(idInstituicaoFinanceira);

	}

	/**
	 * Same selection rule; returns the SPG MBWAY bean paired with MBWAYConfigurations in the MBWAY
	 * submit.
	 */
	@OnAJAX("getSPGMBWAYConfigurationRequestRequest")
	public SPG_MBWAYConfigurations getSPGMBWAYConfigurationRequestRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SPG_MBWAYConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns the SPG real-time Multibanco reference bean.
	 */
	@OnAJAX("getSPGRefMBConfigurationRequest")
	public SPG_RefMBRealTimeConfigurations getSPGRefMBConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SPG_RefMBRealTimeConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Chooses between the two SIBS APIs: value false is labelled with the sibsDPG message and true
	 * with sibsSPG. The paired submits below save both the DPG-side and SPG-side beans whichever
	 * is chosen.
	 */
	public List<Option<String>> getSibsAPIs() throws Exception {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<>("false", messages.get("sibsDPG")));
		result.add(new Option<>("true", messages.get("sibsSPG")));
		return result;
	}

	/**
	 * Same selection rule; returns the SIBS OPP authentication bean saved under
	 * ECommerce/SIBSOPPAuthentication.
	 */
	@OnAJAX("getSibsoppAuthenticationConfigurationRequest")
	public SIBSOPPAuthenticationConfigurations getSibsoppAuthenticationConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SIBSOPPAuthenticationConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns SIBSOPPConfigurations, which the credit card submit saves under
	 * ECommerce/SIBSOPP.
	 */
	@OnAJAX("getSibsoppCreditCardConfigurationRequest")
	public SIBSOPPConfigurations getSibsoppCreditCardConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SIBSOPPConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns MBWAYConfigurations, the bean the SIBS OPP MBWAY submit saves
	 * under ECommerce/MBWAY.
	 */
	@OnAJAX("getSibsoppMBWAYConfigurationRequestRequest")
	public MBWAYConfigurations getSibsoppMBWAYConfigurationRequestRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return MBWAYConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Same selection rule; returns the SIBS OPP real-time reference bean saved under
	 * ECommerce/RefMBSIBSRealTime.
	 */
	@OnAJAX("getSibsoppRefMBConfigurationRequest")
	public SIBSOPPRefMBRealTimeConfigurations getSibsoppRefMBConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return SIBSOPPRefMBRealTimeConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * Fixed test mode options, INTERNAL and EXTERNAL, each value equal to its label.
	 */
	public List<Option<String>> getTestMode() throws Exception {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<>("INTERNAL", "INTERNAL"));
		result.add(new Option<>("EXTERNAL", "EXTERNAL"));
		return result;
	}

	/**
	 * Combo-box data over the payment type table, labelled by descTippag, with no filter added.
	 */
	@OnAJAX("getTiposPagamento")
	public IJSONResponse getTiposPagamento() {

		JSONResponseDataSetComboBox<TableTippag> response = new JSONResponseDataSetComboBox<TableTippag>(alratro.getCXA().getTableTippagDataSet(), "descTippag", true);

		return response;
	}

	/**
	 * Same selection rule; returns the TPA Virtual bean written by
	 * submitformTpaVirtualConfiguration.
	 */
	@OnAJAX("getTpaVirtualConfigurationRequest")
	public TPAVirtualConfigurations getTpaVirtualConfigurationRequest() throws ConfigurationException {
		String idInstituicaoFinanceira = null;

		context.getRequest().getParameters();

		if (!GERAL_ID.equals(instituicaoFinanceiraFilter))
			idInstituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraFilter);
		return TPAVirtualConfigurations.getInstance(idInstituicaoFinanceira);
	}

	/**
	 * String booleans for select fields; true comes first, and the labels come from the messages
	 * map.
	 */
	public List<Option<String>> getTrueFalse() throws Exception {
		List<Option<String>> result = new ArrayList<Option<String>>();

		result.add(new Option<>("true", messages.get("true")));
		result.add(new Option<>("false", messages.get("false")));
		return result;
	}

	/**
	 * Saves the shared PagamentosOnlineConfiguration. Other submits pass in their resolved
	 * institution, but a non-Geral instituicaofinanceirapagamentosonlineconfiguration value in the
	 * request overrides it, and null means the global configuration. Returns true once the write
	 * returns; failures surface as exceptions.
	 */
	public boolean submitformPagamentoOnlineConfiguration(String instituicaoFinanceiraParameter) throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		// The passed id is checked first, so a bad id from a caller fails before any request
		// parameter is read.
		String instituicaoFinanceira = validarInstituicaoFinanceira(instituicaoFinanceiraParameter);
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		// The registry implementation is cast to AbstractConfigurationsImpl to reach
		// writeConfiguration. If the registry held any other implementation, this line would throw
		// ClassCastException.
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;

		// The override needs the key to be present, a non-null value and a value other than Geral.
		// A Geral value leaves the passed-in id in place: a PayPal save for id 12 with this field
		// set to Geral still saves the shared bean for 12.
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirapagamentosonlineconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirapagamentosonlineconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirapagamentosonlineconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirapagamentosonlineconfiguration").toString());
		}

		// Starts from the stored instance, so attributes missing from the request keep the values
		// the instance was returned with.
		PagamentosOnlineConfiguration pagamentosOnlineConfigurationInstance = PagamentosOnlineConfiguration.getInstance(instituicaoFinanceira);

		// Only the attribute names are used; they decide which request keys are looked for.
		Map<String, String> attributeValues = BeanInspector.getAttributeValues(pagamentosOnlineConfigurationInstance);
		for (String attributeName : attributeValues.keySet()) {
			// Keys are the lowercase form prefix plus the lowercased attribute name, so an
			// attribute fooBar is read from pagamentosonlineconfigurationfoobar.
			// BeanUtils.setProperty converts the posted value to the property's type.
			if (context.getRequest().getParameters().containsKey("pagamentosonlineconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(pagamentosOnlineConfigurationInstance, attributeName, context.getRequest().getParameters().get("pagamentosonlineconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		// With an institution, the bean is written under "ALRATRO/CXAnet/Pagamentos/<id>" in the
		// "CXA" area. For example, id 12 gives "ALRATRO/CXAnet/Pagamentos/12". Without one, the
		// bean's default location is used.
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			configs.writeConfiguration("CXA", "ALRATRO/CXAnet/Pagamentos" + configForInstituicaoFinanceira, pagamentosOnlineConfigurationInstance);
		} else {
			configs.writeConfiguration(pagamentosOnlineConfigurationInstance);
		}
		result = true;

		return result;
	}

	/**
	 * The shared form's own save passes null, so the institution comes only from the request
	 * parameter checked inside.
	 */
	@OnAJAXSubmit("formPagamentoOnlineConfiguration")
	public boolean submitformPagamentoOnlineConfigurationByAjax() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		return submitformPagamentoOnlineConfiguration(null);
	}

	/**
	 * Saves the PayPal bean in the dif2 area, then the shared bean for the same institution. Keys
	 * use the prefix paypalconfiguration, and the institution comes from
	 * instituicaofinanceirapaypalconfiguration.
	 */
	@OnAJAXSubmit("formPayPalConfiguration")
	public boolean submitformPayPalConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		// The institution is taken only when the key exists, its value is non-null and it is not
		// Geral; otherwise null selects the global beans.
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirapaypalconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirapaypalconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirapaypalconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirapaypalconfiguration").toString());
		}

		// As in the shared save, stored values are the starting point and only posted attributes
		// change.
		PayPalConfigurations payPalConfigurationsInstance = PayPalConfigurations.getInstance(instituicaoFinanceira);

		Map<String, String> attributeValues = BeanInspector.getAttributeValues(payPalConfigurationsInstance);
		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("paypalconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(payPalConfigurationsInstance, attributeName, context.getRequest().getParameters().get("paypalconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			// For institution 12 this writes to ECommerce/PayPal/12 in dif2. Without an
			// institution, the single-argument overload chooses the location.
			configs.writeConfiguration("dif2", "ECommerce/PayPal" + configForInstituicaoFinanceira, payPalConfigurationsInstance);
		} else {
			configs.writeConfiguration(payPalConfigurationsInstance);
		}
		result = true;

		// result is already true here, so the return value is that of the shared save. If that
		// save throws, the PayPal write has already been issued.
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Resolves the institution from instituicaofinanceirarefmbimportconfiguration and then only
	 * saves the shared bean; no provider-specific bean is read or written.
	 */
	@OnAJAXSubmit("formREFMBImportConfiguration")
	public boolean submitformREFMBImportConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirarefmbimportconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirarefmbimportconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirarefmbimportconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirarefmbimportconfiguration").toString());
		}

		result = true;

		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Same sequence as the PayPal submit, with the prefix redunicreconfiguration. For an
	 * institution it writes to ECommerce/Redunicre/<id> in dif2.
	 */
	@OnAJAXSubmit("formRedUnicreConfiguration")
	public boolean submitformRedUnicreConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceiraredunicreconfiguration") && context.getRequest().getParameters().get("instituicaofinanceiraredunicreconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceiraredunicreconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceiraredunicreconfiguration").toString());
		}
		RedunicreConfigurations redunicreConfigurationsInstance = RedunicreConfigurations.getInstance(instituicaoFinanceira);

		Map<String, String> attributeValues = BeanInspector.getAttributeValues(redunicreConfigurationsInstance);
		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("redunicreconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(redunicreConfigurationsInstance, attributeName, context.getRequest().getParameters().get("redunicreconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			configs.writeConfiguration("dif2", "ECommerce/Redunicre" + configForInstituicaoFinanceira, redunicreConfigurationsInstance);
		} else {
			configs.writeConfiguration(redunicreConfigurationsInstance);
		}

		result = true;
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Same sequence, with the prefix tpavirtualconfiguration and the path
	 * ECommerce/TPAVirtual/<id> for an institution.
	 */
	@OnAJAXSubmit("formTpaVirtualConfiguration")
	public boolean submitformTpaVirtualConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceiratpavirtualconfiguration") && context.getRequest().getParameters().get("instituicaofinanceiratpavirtualconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceiratpavirtualconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceiratpavirtualconfiguration").toString());
		}
		TPAVirtualConfigurations configurationInstance = TPAVirtualConfigurations.getInstance(instituicaoFinanceira);

		Map<String, String> attributeValues = BeanInspector.getAttributeValues(configurationInstance);
		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("tpavirtualconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(configurationInstance, attributeName, context.getRequest().getParameters().get("tpavirtualconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			configs.writeConfiguration("dif2", "ECommerce/TPAVirtual" + configForInstituicaoFinanceira, configurationInstance);
		} else {
			configs.writeConfiguration(configurationInstance);
		}

		result = true;
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Like the reference import submit: resolves the institution from
	 * instituicaofinanceiraifthenpayconfiguration and only saves the shared bean.
	 */
	@OnAJAXSubmit("formifthenPayConfiguration")
	public boolean submitformifthenPayConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceiraifthenpayconfiguration") && context.getRequest().getParameters().get("instituicaofinanceiraifthenpayconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceiraifthenpayconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceiraifthenpayconfiguration").toString());
		}

		result = true;
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Like the reference import submit: resolves the institution from
	 * instituicaofinanceirarefmbconfiguration and only saves the shared bean.
	 */
	@OnAJAXSubmit("formrefmbConfiguration")
	public boolean submitformrefmbConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirarefmbconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirarefmbconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirarefmbconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirarefmbconfiguration").toString());
		}

		result = true;

		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Saves two authentication beans together, one on the SIBS OPP side and one on the SPG side,
	 * then the shared bean. Each has its own key prefix: sibsoppauthenticationconfiguration and
	 * spgauthenticationconfiguration.
	 */
	@SuppressWarnings("deprecation")
	@OnAJAXSubmit("formsibsoppAuthenticationConfiguration")
	public boolean submitformsibsoppAuthenticationConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirasibsoppauthenticationconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirasibsoppauthenticationconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirasibsoppauthenticationconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirasibsoppauthenticationconfiguration").toString());
		}

		SIBSOPPAuthenticationConfigurations configurationInstance = SIBSOPPAuthenticationConfigurations.getInstance(instituicaoFinanceira);
		SPGAuthenticationConfigurations spgConfInstance = SPGAuthenticationConfigurations.getInstance(instituicaoFinanceira);

		@SuppressWarnings("deprecation")
		Map<String, String> attributeValues = BeanInspector.getAttributeValues(configurationInstance);
		// Names from both beans are merged into one map, so a name found on both appears once.
		// Each name is then tried with both prefixes, and BeanUtils.setProperty does nothing when
		// the target bean has no such writable property.
		attributeValues.putAll(BeanInspector.getAttributeValues(spgConfInstance));

		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("sibsoppauthenticationconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(configurationInstance, attributeName, context.getRequest().getParameters().get("sibsoppauthenticationconfiguration" + attributeName.toLowerCase()));
			}

			if (context.getRequest().getParameters().containsKey("spgauthenticationconfiguration" + attributeName.toLowerCase())) {

				BeanUtils.setProperty(spgConfInstance, attributeName, context.getRequest().getParameters().get("spgauthenticationconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			// With institution 12 the beans go to ECommerce/SIBSOPPAuthentication/12 and
			// ECommerce/SPGAuthentication/12 in dif2, with the SIBS OPP bean written first.
			configs.writeConfiguration("dif2", "ECommerce/SIBSOPPAuthentication" + configForInstituicaoFinanceira, configurationInstance);
			configs.writeConfiguration("dif2", "ECommerce/SPGAuthentication" + configForInstituicaoFinanceira, spgConfInstance);
		} else {
			configs.writeConfiguration(configurationInstance);
			configs.writeConfiguration(spgConfInstance);
		}

		result = true;

		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Credit card version of the paired save, with the prefixes sibsoppcreditcardconfiguration and
	 * spgcreditcardconfiguration.
	 */
	@SuppressWarnings("deprecation")
	@OnAJAXSubmit("formsibsoppCreditCardConfiguration")
	public boolean submitformsibsoppCreditCardConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirasibsoppcreditcardconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirasibsoppcreditcardconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirasibsoppcreditcardconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirasibsoppcreditcardconfiguration").toString());
		}
		SIBSOPPConfigurations configurationInstance = SIBSOPPConfigurations.getInstance(instituicaoFinanceira);
		SPG_CreditCardConfigurations spgConfInstance = SPG_CreditCardConfigurations.getInstance(instituicaoFinanceira);

		// Candidate names come only from the SIBS OPP bean. An SPG attribute is therefore updated
		// only when the SIBS OPP bean has a name spelled the same way and the matching
		// spgcreditcardconfiguration key is posted.
		Map<String, String> attributeValues = BeanInspector.getAttributeValues(configurationInstance);
		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("sibsoppcreditcardconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(configurationInstance, attributeName, context.getRequest().getParameters().get("sibsoppcreditcardconfiguration" + attributeName.toLowerCase()));
			}
			if (context.getRequest().getParameters().containsKey("spgcreditcardconfiguration" + attributeName.toLowerCase())) {

				BeanUtils.setProperty(spgConfInstance, attributeName, context.getRequest().getParameters().get("spgcreditcardconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			configs.writeConfiguration("dif2", "ECommerce/SIBSOPP" + configForInstituicaoFinanceira, configurationInstance);
			// The SPG bean sits one level deeper, at ECommerce/SPG/CreditCard/<id>, while the SIBS
			// OPP bean uses ECommerce/SIBSOPP/<id>.
			configs.writeConfiguration("dif2", "ECommerce/SPG/CreditCard" + configForInstituicaoFinanceira, spgConfInstance);
		} else {
			configs.writeConfiguration(configurationInstance);
			configs.writeConfiguration(spgConfInstance);
		}

		result = true;

		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * MBWAY version of the paired save: MBWAYConfigurations is the DPG-side bean, paired with the
	 * SPG MBWAY bean. This method declares throws Exception, which is wider than the other
	 * submits.
	 */
	@SuppressWarnings("deprecation")
	@OnAJAXSubmit("formsibsoppMBWAYConfiguration")
	public boolean submitformsibsoppMBWAYConfiguration() throws Exception {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirasibsoppmbwayconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirasibsoppmbwayconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirasibsoppmbwayconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirasibsoppmbwayconfiguration").toString());
		}

		MBWAYConfigurations dpgConfInstance = MBWAYConfigurations.getInstance(instituicaoFinanceira);
		SPG_MBWAYConfigurations spgConfInstance = SPG_MBWAYConfigurations.getInstance(instituicaoFinanceira);

		// As in the credit card submit, names come only from the DPG bean, and they decide which
		// spgmbwayconfiguration keys are looked for.
		Map<String, String> attributeValues = BeanInspector.getAttributeValues(dpgConfInstance);

		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("sibsoppmbwayconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(dpgConfInstance, attributeName, context.getRequest().getParameters().get("sibsoppmbwayconfiguration" + attributeName.toLowerCase()));
			}
			if (context.getRequest().getParameters().containsKey("spgmbwayconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(spgConfInstance, attributeName, context.getRequest().getParameters().get("spgmbwayconfiguration" + attributeName.toLowerCase()));
			}
		}
		// For id 12 the writes go to ECommerce/MBWAY/12 and ECommerce/SPG/MBWAY/12 in dif2.
		if (instituicaoFinanceira != null) {
			String configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			configs.writeConfiguration("dif2", "ECommerce/MBWAY" + configForInstituicaoFinanceira, dpgConfInstance);
			configs.writeConfiguration("dif2", "ECommerce/SPG/MBWAY" + configForInstituicaoFinanceira, spgConfInstance);
		} else {
			configs.writeConfiguration(dpgConfInstance);
			configs.writeConfiguration(spgConfInstance);
		}
		result = true;
	
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

	/**
	 * Real-time Multibanco reference version of the paired save, with the prefixes
	 * sibsopprefmbconfiguration and spgrefmbconfiguration.
	 */
	@SuppressWarnings("deprecation")
	@OnAJAXSubmit("formsibsoppRefMBConfiguration")
	public boolean submitformsibsoppRefMBConfiguration() throws ConfigurationException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, IoCException {
		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		AbstractConfigurationsImpl configs = (AbstractConfigurationsImpl) IoCRegistryGuiceImpl.getRegistry().getImplementation(IConfigurations.class);
		boolean result = false;
		String instituicaoFinanceira = null;
		if ((context.getRequest().getParameters().containsKey("instituicaofinanceirasibsopprefmbconfiguration") && context.getRequest().getParameters().get("instituicaofinanceirasibsopprefmbconfiguration") != null && !GERAL_ID.equals(context.getRequest().getParameters().get("instituicaofinanceirasibsopprefmbconfiguration").toString()))) {
			instituicaoFinanceira = validarInstituicaoFinanceira(context.getRequest().getParameters().get("instituicaofinanceirasibsopprefmbconfiguration").toString());
		}

		SIBSOPPRefMBRealTimeConfigurations configurationInstance = SIBSOPPRefMBRealTimeConfigurations.getInstance(instituicaoFinanceira);
		SPG_RefMBRealTimeConfigurations spgConfInstance = SPG_RefMBRealTimeConfigurations.getInstance(instituicaoFinanceira);

		// Names come only from the SIBS OPP bean, so SPG attributes are matched by those same
		// names.
		Map<String, String> attributeValues = BeanInspector.getAttributeValues(configurationInstance);

		for (String attributeName : attributeValues.keySet()) {
			if (context.getRequest().getParameters().containsKey("sibsopprefmbconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(configurationInstance, attributeName, context.getRequest().getParameters().get("sibsopprefmbconfiguration" + attributeName.toLowerCase()));
			}
			if (context.getRequest().getParameters().containsKey("spgrefmbconfiguration" + attributeName.toLowerCase())) {
				BeanUtils.setProperty(spgConfInstance, attributeName, context.getRequest().getParameters().get("spgrefmbconfiguration" + attributeName.toLowerCase()));
			}
		}
		String configForInstituicaoFinanceira = "";
		if (instituicaoFinanceira != null) {
			configForInstituicaoFinanceira = "/" + instituicaoFinanceira;
			// With an institution, the paths are ECommerce/RefMBSIBSRealTime/<id> and
			// ECommerce/SPG/RefMBRealTime/<id>.
			configs.writeConfiguration("dif2", "ECommerce/RefMBSIBSRealTime" + configForInstituicaoFinanceira, configurationInstance);
			configs.writeConfiguration("dif2", "ECommerce/SPG/RefMBRealTime" + configForInstituicaoFinanceira, spgConfInstance);
		} else {
			configs.writeConfiguration(configurationInstance);
			configs.writeConfiguration(spgConfInstance);
		}

		result = true;

		// As in the other paired submits, both provider writes happen before the shared bean is
		// saved for the same institution.
		return result && submitformPagamentoOnlineConfiguration(instituicaoFinanceira);
	}

}
