/*
 * Serves the "Gestão de Candidatos" stage of GerirEntidadeCXANetService and its JSP view. It gives
 * three AJAX grid endpoints: candidates linked to the user's entity, applications, and
 * applications with candidate counts. Request parameters fill the filter fields. The injected
 * entidadeUser, context and user preferences decide which rows the caller may see. Each endpoint
 * builds a JSONResponseDataSetGrid over a data set, adds joined fields and then filters, switches
 * on only the first REST-action flag and sets a descending default sort. On a normal stage
 * execution, execute only cancels impersonation when asked to.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.data.css.CandEntidade;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.alratro.model.data.cxa.EntidadeIndividuo;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.alratro.users.ALRATROImpersonate;
import pt.bratevex.alratro.users.preferences.NetpaPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Gestão de Candidatos", service = "GerirEntidadeCXANetService")
@View(target = "cxanet/entidade/CandidatosGestaoEntidadesCXA.jsp")
@Callback
public class CandidatosGestaoEntidadesCXA {
	
	/**
	 * Academic-year code used only by getCandidaturasEntidade, as an equality filter on the
	 * application's CODELECTIVO.
	 */
	@Parameter
	protected String anoLetivoEntdFilter;

	/**
	 * Academic-year code used only by getCandidatosEntidades, as an equality filter on the
	 * candidate's CODELECTIVO.
	 */
	@Parameter
	protected String anoLetivoFilter;
	
	/**
	 * When true, execute ends the session's impersonation. A null or false value leaves the
	 * session untouched.
	 */
	@Parameter
	protected Boolean canceImpersonate;

	/**
	 * Application id that getCandidatosEntidades compares for equality against the candidate's
	 * linked application ID.
	 */
	@Parameter
	protected String candidaturaFilter;
	
	@Context
	protected IDIFContext context;
	
	/**
	 * Course code that getCandidaturasEntidade compares for equality against the course-edition's
	 * course code.
	 */
	@Parameter
	protected Long cursoEntdFilter;

	/**
	 * Course code that getCandidatosEntidades compares against the course reached through the
	 * candidate's priorities.
	 */
	@Parameter
	protected Long cursoFilter;

	/**
	 * Entity of the logged-in user. A null entity makes getCandidatosEntidades return null, and it
	 * sends getCandidaturas to the own-records-only filter.
	 */
	@InjectEntidade
	protected EntidadeUser entidadeUser;

	/**
	 * Stage messages; the key "candidatos" gives both the text and the title of the per-row action
	 * link.
	 */
	@InjectMessages
	protected Map<String, String> messages;
	
	private void cancelImpersonate() {
		// Boolean.TRUE.equals avoids unboxing a null parameter, so a request without the flag does
		// nothing.
		if(Boolean.TRUE.equals(canceImpersonate)){
			ALRATROImpersonate.cancelImpersonation(context.getSession());
		}
	}



	@Execute
	public void execute() {
		cancelImpersonate();
	}
	
	
	/**
	 * Returns null, not an empty grid, when the user has no entity.
	 */
	@OnAJAX("candidatosEntidade")
	public IJSONResponse getCandidatosEntidades()
			throws NetpaUserPreferencesException, ConfigurationException, ALRATROException, MissingContextException,
			DataSetException, RuleGroupException {
		if (entidadeUser.getEntidade() != null) {
			JSONResponseDataSetGrid<CandEntidade> response = new JSONResponseDataSetGrid<CandEntidade>(CandEntidade.getDataSetInstance());
			response.addFields(CandEntidade.Fields.values());
			response.addField(CandEntidade.FK().candidatos().id().CODELECTIVO());
			response.addField(CandEntidade.FK().candidatos().id().CODECANDIDATO());
			
			

			// The NORMAL join on the entity table keeps only candidate-entity rows that have a
			// matching entity record.
			response.addField(CandEntidade.FK().tableEntidades().CODEENTIDAD(), JoinType.NORMAL);
			
			response.addField(CandEntidade.FK().candidatos().individuo().NAMECOMPLETO());
			response.addField(CandEntidade.FK().candidatos().individuo().NUMBERCONTRIBUINTE());
			response.addField(CandEntidade.FK().candidatos().individuo().NIFVALIDO());
			
			// Left outer joins keep candidates that have no application and no candidate id in the
			// grid instead of dropping them.
			response.addField(CandEntidade.FK().candidatos().candidatura().ID(), JoinType.LEFT_OUTER_JOIN);
			response.addField(CandEntidade.FK().candidatos().IDCANDIDATO(), JoinType.LEFT_OUTER_JOIN);
			
			// Course code and name come through the candidate's priorities with left outer joins,
			// so candidates without priorities still appear with empty course columns.
			response.addField(CandEntidade.FK().candidatos().prioridades().cursoInstituic().cursoCand().CODECURSO(),
					JoinType.LEFT_OUTER_JOIN);
			response.addField(CandEntidade.FK().candidatos().prioridades().cursoInstituic().cursoCand().NAMECURSO(),
					JoinType.LEFT_OUTER_JOIN);
			
			if (candidaturaFilter != null) {
				response.addFilter(new Filter(CandEntidade.FK().candidatos().candidatura().ID(),
						FilterType.EQUALS, candidaturaFilter.toString()));
			}
			
			// Only when the entity's table record carries a code are rows restricted to the user's
			// entity, matched by its table-entity id.
			if (entidadeUser.getEntidade().getTableEntidades().getCodeEntidad() != null) {
				response.addFilter(new Filter(CandEntidade.FK().tableEntidades().CODEENTIDAD(),
						FilterType.EQUALS, entidadeUser.getEntidade().getTableEntidadesId().toString()));
			}
			
			if (anoLetivoFilter != null) {
				response.addFilter(new Filter(CandEntidade.FK().candidatos().id().CODELECTIVO(), FilterType.EQUALS,
						StringUtils.nvl(anoLetivoFilter)));
			}

			if (cursoFilter != null) {
				response.addFilter(
						new Filter(CandEntidade.FK().candidatos().prioridades().cursoInstituic().cursoCand().CODECURSO(),
						FilterType.EQUALS, cursoFilter.toString()));
			}
			

			// Only the first of the four REST-action flags is switched on.
			response.setHandleRESTActions(true, false, false, false);
			// Rows come ordered by descending academic-year code unless the client asks for
			// another sort.
			response.addDefaultSort(new Sort(SortMode.DESCENDING, CandEntidade.FK().candidatos().id().CODELECTIVO()));
			return response;
		}

		return null;

	}
	
	
	
	
	/**
	 * Grelha de candidaturas
	 *
	 * @return
	 * @throws DataSetException
	 * @throws NetpaUserPreferencesException
	 * @throws ConfigurationException
	 * @throws ALRATROException
	 */
	@OnAJAX("getCandidaturas")
	public IJSONResponse getCandidaturas() throws DataSetException, NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		
		// Application grid for the user, filtered by the user's entity or by authorship.
		JSONResponseDataSetGrid<Candidatura> response = new JSONResponseDataSetGrid<Candidatura>(
				Candidatura.getDataSetInstance());
		response.addFields(Candidatura.Fields.values());
		
		// NORMAL joins require each application to have an academic year and a course-edition
		// course.
		response.addField(Candidatura.FK().tableLectivo().CODELECTIVO(), JoinType.NORMAL);
		response.addField(Candidatura.FK().cursoCandEdicao().cursoInstituic().id().CODECURSO(), JoinType.NORMAL);
		response.addField(Candidatura.FK().cursoCandEdicao().cursoInstituic().cursos().NAMECURSO());
		response.addField(Candidatura.FK().cursoCandEdicao().ID());
		response.addField(Candidatura.FK().cursoCandEdicao().NOME());
		
		if (entidadeUser.getEntidade() != null) {
			// Because the filter set uses OR, an entity user sees the entity's applications plus
			// any application they created. For example, with entity id 5 and user "u1", rows with
			// entity 5 or createdByUser "u1" both pass.
			response.addFilterSet(ConditionOperator.OR)
					.equals(Candidatura.FK().tableEntidades().CODEENTIDAD(), entidadeUser.getEntidade().getTableEntidadesId().toString())
					.equals("createdByUser", context.getUserID());
		}
		else {
			// Users without an entity see only the applications they created themselves.
			response.addFilter(new Filter("createdByUser", FilterType.EQUALS, context.getUserID()));
		}
		
		
		response.setHandleRESTActions(true, false, false, false);
		// Newest applications first, by dateCandidatura.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateCandidatura"));
		return response;
	}
	
	
	/**
	 * Grelha de candidaturas por entidade
	 *
	 * @return
	 * @throws NetpaUserPreferencesException
	 * @throws ConfigurationException
	 * @throws ALRATROException 
	 * @throws DataSetException 
	 */
	@OnAJAX("getCandidaturasEntidade")
	public IJSONResponse getCandidaturasEntidade() throws NetpaUserPreferencesException, ConfigurationException, ALRATROException, DataSetException {
		// Application grid scoped by the entities the user's individual is currently active in,
		// with two calculated columns.
		JSONResponseDataSetGrid<Candidatura> response = new JSONResponseDataSetGrid<Candidatura>(
				Candidatura.getDataSetInstance());
		response.addFields(Candidatura.Fields.values());
		
		response.addField(Candidatura.FK().tableLectivo().CODELECTIVO(),JoinType.NORMAL);
		// Left outer joins keep applications that have no course edition or no workflow instance.
		response.addField(Candidatura.FK().cursoCandEdicao().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(Candidatura.FK().workflowInstance().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(Candidatura.FK().cursoCandEdicao().NOME());
		response.addField(Candidatura.FK().cursoCandEdicao().cursoInstituic().cursoCand().CODECURSO(), JoinType.LEFT_OUTER_JOIN);
		response.addField(Candidatura.FK().cursoCandEdicao().cursoInstituic().cursoCand().NAMECURSO());
		
		CandidatosPorCandidaturaCalcField calcField = new CandidatosPorCandidaturaCalcField();
		// The id "totalCandidatos" must match the one CandidatosPorCandidaturaCalcField.getValue
		// checks; any other id makes it return null.
		response.addCalculatedField("totalCandidatos", calcField);
		
		// Each row gets one link that calls showCandidatesDialog with the application's id. For
		// example, id 42 produces "javascript:showCandidatesDialog(42)".
		response.addCalculatedField("actions",
				new AbstractActionCalcField() {

					@Override
					protected List<String> getActions(Object record) throws ConfigurationException {
						List<String> actions = new ArrayList<>();
						Candidatura candidatura = (Candidatura) record;
						actions.add(TagLibUtils.getLink("javascript:showCandidatesDialog(" + candidatura.getId() + ")", null,
								messages.get("candidatos"), messages.get("candidatos"), null, null));
						return actions;

					}
				
				
		});
		
		NetpaPreferences preferences = NetpaUserPreferences.getUserPreferences(context);
		
		// Entity scoping applies only when preferences exist and list at least one
		// entity-individual link. Otherwise the grid falls back to the user's own applications.
		if(preferences != null && !preferences.getListaEntidadeIndividuo().isEmpty()) {
			
			// Looks up the associations of the preference's individual that are active now: ativo
			// is "S", dateInicio is on or before today, and dateFim is null or on or after today.
			Query<EntidadeIndividuo> query = EntidadeIndividuo.getDataSetInstance().query()
					.equals(EntidadeIndividuo.FK().individuo().IDINDIVIDUO(), preferences.getCodeIndividuo())
					.equals("ativo", "S");
			
			query.addFilter(new Filter("dateInicio", FilterType.LESSER_OR_EQUALS_THAN, DateUtils.simpleDateToString(new Date())));
			
			query.filterSet(ConditionOperator.OR)
				.isNull("dateFim")
				.graterOrEqualsThan("dateFim", DateUtils.simpleDateToString(new Date()));
			
			List<EntidadeIndividuo> associacoes = query.asList();
			
			// Collects the entity codes of those active associations into one comma-separated
			// string for the IN filter.
			String codeEntidadeList = CollectionUtils.listToCommaSeparatedString(associacoes, EntidadeIndividuo.FK().tableEntidades().CODEENTIDAD());
			
			// OR again: an application passes if it belongs to one of those entities or was
			// created by the current user.
			response.addFilterSet(ConditionOperator.OR)
										.in(Candidatura.FK().tableEntidades().CODEENTIDAD(), codeEntidadeList)
										.equals("createdByUser", context.getUserID());
			
		}
		else {
			response.addFilter(new Filter("createdByUser", FilterType.EQUALS, context.getUserID()));
		}
		
		
		response.setHandleRESTActions(true, false, false, false);
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "dateCandidatura"));

		// The year and course filters are added on top of whichever scoping branch ran, so they
		// only narrow it.
		if (anoLetivoEntdFilter != null) {
			response.addFilter(new Filter(Candidatura.FK().tableLectivo().CODELECTIVO(),
					FilterType.EQUALS, StringUtils.nvl(anoLetivoEntdFilter)));
		}

		if (cursoEntdFilter != null) {
			response.addFilter(new Filter(Candidatura.FK().cursoCandEdicao().cursoInstituic().id().CODECURSO(),
					FilterType.EQUALS, cursoEntdFilter.toString()));
		}

		return response;
	}
	
	
	

}
