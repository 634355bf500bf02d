/*
 * Wizard stage that loads an individual's fiscal and address data into form parameters on entry,
 * checks them on submit, and writes them back to the stored record. On entry, the individual in
 * the shopping cart is re-read from the data set. Its fiscal country, address text, tax number and
 * address country fill the fields, and so do its postal code and sub-code, but only for a
 * Portuguese address that has a postal record. On submit, the tax number is checked against the
 * fiscal country, and a Portuguese address must carry a postal code other than the unknown code;
 * any problem goes into the shared error collection. The individual is updated only when no error
 * was recorded, and both methods end by delegating to the parent wizard step.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

import model.alratro.dao.CodigoPostalData;
import model.alratro.dao.ALRATROFactoryHome;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.alratro.entities.cxanet.pagamentosnet.PedidosAssociacaoEntidadesPagadoras;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;

@StageDefinition(
		name = "Validar dados financeiros",
		service = "PagamentosService"
	)
@View(
		target = "cxanet/pagamentos/stepvalidardadosfinanceiros.jsp"
	)
public class StepValidarDadosFinanceiros extends AbstractPagamentos {
	
	/**
	 * Postal code of the main address. It is filled on entry only for Portuguese addresses and is
	 * required on submit only when the address country is Portugal.
	 */
	@Parameter(
			constraints = "maxsize=4",
			linkToForm = "wizPagamentos",
			scope = ParameterScope.SESSION
			)
	protected Long	codPostMoradaPrincipal;
	
	@Parameter(
			constraints = "required, maxsize=240",
			linkToForm = "wizPagamentos", 
			scope = ParameterScope.SESSION
			)
	protected String moradaPrincipal;
	
	@Parameter(
			constraints = "required",
			linkToForm = "wizPagamentos",
			scope = ParameterScope.SESSION
			)
	protected String nif;
	
	@Parameter(
			constraints = "required",
			linkToForm = "wizPagamentos",
			scope = ParameterScope.SESSION
			)
	protected Long	paisFiscal;

	/**
	 * Declared without the session scope that the other fields use.
	 */
	@Parameter(
			constraints = "required",
			linkToForm = "wizPagamentos"
			)
	@Rule(
	        ruleId = "dependent",
	        parameters = "codPostMoradaPrincipal,subPostMoradaPrincipal",
	        value = "1"
	     )
	protected Long paisMoradaPrincipal;
	
	@Parameter(
			constraints = "required, maxsize=3",
			linkToForm = "wizPagamentos",
			scope = ParameterScope.SESSION
			)
	protected Long	subPostMoradaPrincipal;
	
	@Parameter
	String _formsubmitstage;

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {

		// With no individual in the cart, the fields keep whatever values they already hold and
		// only the parent step runs.
		Individuo individuo = getShoppingCart().getIndividuo();
		
		if (individuo != null) {
		
			// Reads the stored record by the cart individual's id; that looked-up record, not the
			// cart object, supplies every field below.
			individuo = alratro.getALRATRO().getIndividuoDataSet().get(getShoppingCart().getIndividuo().getIdIndividuo().toString());
			
			if(individuo.getTableNacionaByCdPaisFiscal() != null)
				this.paisFiscal = individuo.getTableNacionaByCdPaisFiscal().getCodeNaciona();
			
			// Postal fields are filled only when a postal record exists and the address country id
			// equals the Portugal constant. Otherwise they are cleared, so values from an earlier
			// entry do not stay in the session.
			if (individuo.getTablePostaisByIndividuoCodPostalFk() != null && individuo.getTableNacionaByCdPaisMoradaId() != null 
					&& individuo.getTableNacionaByCdPaisMoradaId().longValue()==ALRATROStoredProcedures.PAIS_PORTUGAL) {
				
				this.codPostMoradaPrincipal = individuo.getTablePostaisByIndividuoCodPostalFk().getId().getCodePostal();
				this.subPostMoradaPrincipal = individuo.getTablePostaisByIndividuoCodPostalFk().getId().getCodeSubcod();
			}
			else{
				this.codPostMoradaPrincipal = null;
				this.subPostMoradaPrincipal = null;
			}
						
			this.moradaPrincipal = individuo.getDescMorada();
			this.nif = individuo.getNumberContribuinte();
			
			if (individuo.getTableNacionaByCdPaisMorada() != null)
				this.paisMoradaPrincipal = individuo.getTableNacionaByCdPaisMorada().getCodeNaciona();
			else
				this.paisMoradaPrincipal = null;
		}

		return super.wizardStepEnter(context, currentStep);
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep)
			throws Exception {
		
		// Without a fiscal country the tax number is not validated at all.
		if (paisFiscal != null) {
			
			Boolean nifValido = ALRATROStoredProcedures.validateContribuinte(nif, paisFiscal, true);
			
			if (!nifValido) 
				errors.addParameterError("nif", new ParameterError(messages.get("valnifInvalido"), ParameterErrorType.VALIDATOR));
			
		}

		// If either part of the factory's unknown postal code is null or empty, both parts fall
		// back to the constants of the association-requests class.
		CodigoPostalData codigoPostal = ALRATROFactoryHome.getFactory().getCodigoPostalDesconhecido();
		
		if ((codigoPostal.getCodPostal() == null) || ("".equals(codigoPostal.getCodPostal())) || (codigoPostal.getCodPostalSub() == null) || ("".equals(codigoPostal.getCodPostalSub()))) {
			codigoPostal.setCodPostal(PedidosAssociacaoEntidadesPagadoras.CODIGO_POSTAL_DESCONHECIDO);
			codigoPostal.setCodPostalSub(PedidosAssociacaoEntidadesPagadoras.SUB_CODIGO_POSTAL_DESCONHECIDO);
		}
		
		// Joined as code-subcode, e.g. 4000 and 123 give "4000-123". This is the same shape built
		// from the form fields below, so the two strings can be compared directly.
		String strCodigoPostalDesconhecido = codigoPostal.getCodPostal()+"-"+codigoPostal.getCodPostalSub();

		if (paisMoradaPrincipal != null && ALRATROStoredProcedures.PAIS_PORTUGAL.equals(paisMoradaPrincipal)) {
			// For a Portuguese address, a missing part gives error a. A code equal to the unknown
			// one gives error b with the unknown code appended in brackets. Other countries skip
			// both checks.
			if (codPostMoradaPrincipal == null || subPostMoradaPrincipal == null) {				
				errors.addParameterError("codPostMoradaPrincipal", new ParameterError(messages.get("valCodPostMoradaPrincipala"), ParameterErrorType.VALIDATOR));
			} else if (strCodigoPostalDesconhecido.equals(codPostMoradaPrincipal.toString()+"-"+subPostMoradaPrincipal.toString())) {
				errors.addParameterError("codPostMoradaPrincipal", new ParameterError(messages.get("valCodPostMoradaPrincipalb")+" ("+strCodigoPostalDesconhecido+")", ParameterErrorType.VALIDATOR));				
			}
		}
		
		// Without an individual in the cart there is no record to write, as on entering the step.
		if (!errors.hasErrors() && getShoppingCart().getIndividuo() != null) {
			 
			// The stored individual is reloaded here as well, and all fields are set on it before
			// a single update call.
			Individuo individuo = alratro.getALRATRO().getIndividuoDataSet().get(getShoppingCart().getIndividuo().getIdIndividuo().toString());
			individuo.setTableNacionaByCdPaisFiscal(alratro.getALRATRO().getTableNacionaDataSet().get(paisFiscal.toString()));
			
			// The postal record is replaced only when both parts are present, so empty postal
			// fields keep the record already linked. The lookup key joins the parts with a colon,
			// e.g. "4000:123".
			if(codPostMoradaPrincipal != null && subPostMoradaPrincipal != null){
				TablePostais postal = alratro.getALRATRO().getTablePostaisDataSet().get(codPostMoradaPrincipal+":"+subPostMoradaPrincipal);
				individuo.setTablePostaisByIndividuoCodPostalFk(postal);
			}
			
			individuo.setDescMorada(moradaPrincipal);
			individuo.setNumberContribuinte(nif);
			individuo.setTableNacionaByCdPaisMorada(alratro.getALRATRO().getTableNacionaDataSet().get(paisMoradaPrincipal.toString()));
			
			alratro.getALRATRO().getIndividuoDataSet().update(individuo);
			// Called only after the update returns; if the update throws, the exception leaves the
			// method before this call and before the parent submit.
			getShoppingCart().resetIndividuoDadosFiscaisValidos();
		}
		
		return super.wizardStepSubmit(context, currentStep);
	}
}
