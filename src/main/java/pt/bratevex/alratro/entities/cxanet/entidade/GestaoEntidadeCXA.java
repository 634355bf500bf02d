/*
 * Lets a user linked to an entity view and edit that entity's own record and three scope flags.
 * execute loads the entity row for the user's entity and calls carregarAmbitosEntidade, which sets
 * the entidadePagadora, estagios and gerEventos parameters from the stored scope rows. The form
 * binds to tableEntidades, and validateDadosPessoaisEntidadeForm runs before
 * submitDadosPessoaisEntidadeForm. On submit, when there are no parameter errors, one transaction
 * reloads the row, merges the submitted values into it, updates it and adds or removes the
 * ENTIDADE_PAGADORA scope row.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.model.RuleForAttribute;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.exception.security.AuthorizationManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;
import pt.bratevex.dif.model.utils.TransactionExecuter;
import pt.bratevex.dif.presentation.views.jsp.taglibs.form.Form;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.TreeItemDefinition;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.gestaoentidade.AbstractGestaoColaboradoresEntidade;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cxa.TableEntAmbito;
import pt.bratevex.alratro.model.data.cxa.TableEntAmbitoId;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Gerir Entidade", service = "GerirEntidadeCXANetService")
@View(target = "cxanet/entidade/GestaoEntidadeCXA.jsp")
@Callback
public class GestaoEntidadeCXA extends AbstractGestaoColaboradoresEntidade {

	/**
	 * Scope codes stored in the ambito part of the TableEntAmbito composite id; each row pairs one
	 * entity code with one of these values.
	 */
	private final static Long ENTIDADE_PAGADORA = 1L;
	private final static Long ESTAGIOS = 2L;
	private final static Long GEREVENTOS = 3L;

	@Parameter
	protected Boolean												entidadePagadora;

	@Parameter
	protected Boolean												estagios;

	@Parameter
	protected Boolean												gerEventos;

	/**
	 * Bound to dadosPessoaisEntidadeForm with nameEntidad as an extra required field; the
	 * dependent rule on tipo with value "C" hides the tipoColetiva parameter.
	 */
	@ParameterBean(linkToForm = "dadosPessoaisEntidadeForm", additionalRequiredFields = "nameEntidad", rules = { @RuleForAttribute(attributeID = "tipo", ruleId = "dependent", value = "C", action = ParameterRuleAction.HIDE, parameters = { "tipoColetiva" }) })
	protected TableEntidades								tableEntidades;

	/**
	 * Only ever sets a flag to TRUE; a scope with no row leaves its flag as it was, so a flag
	 * reads FALSE only if it already held FALSE.
	 */
	private void carregarAmbitosEntidade() throws DataSetException, NetpaUserPreferencesException, ConfigurationException, ALRATROException {

		// Looks up every scope row for the current entity, matching on the entity code as a
		// string.
		List<TableEntAmbito> entAmbitos = TableEntAmbito.getDataSetInstance().query().equals(TableEntAmbito.FK().id().CODEENTIDADE(), this.getCodeEntidad().toString()).asList();

		if (entAmbitos != null) {

			for (TableEntAmbito tableEntAmbito : entAmbitos) {

				// Scope codes other than 1, 2 and 3 match no branch and are ignored.
				if (tableEntAmbito.getId().getAmbito().equals(ENTIDADE_PAGADORA)) {
					entidadePagadora = Boolean.TRUE;
				} else if (tableEntAmbito.getId().getAmbito().equals(GEREVENTOS)) {
					gerEventos = Boolean.TRUE;
				} else if (tableEntAmbito.getId().getAmbito().equals(ESTAGIOS)) {
					estagios = Boolean.TRUE;
				}
			}
		}

	}

	@Execute
	public void execute() throws DataSetException, NetpaUserPreferencesException, ConfigurationException, ALRATROException {

		// The entity code comes from the logged user's entity, not from any request parameter, so
		// the stage can only load that user's own entity.
		Long codeEntidad = this.entidadeUser.getEntidade().getTableEntidadesId();

		Query<TableEntidades> query = TableEntidades.getDataSetInstance().query();

		query.equals(TableEntidades.FK().CODEENTIDAD(), codeEntidad.toString());
		// Left outer joins fetch the activity, nationality and postal data with the entity and
		// still return the entity when any of those links is empty.
		query.addJoin(TableEntidades.FK().tableActivEnt(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(TableEntidades.FK().tableNaciona(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(TableEntidades.FK().tablePostais(), JoinType.LEFT_OUTER_JOIN);

		// Expects at most one row for the code.
		TableEntidades entidade = query.singleValue();

		// When no row is found, tableEntidades keeps its bound value and no flags are loaded.
		if (entidade != null) {
			this.tableEntidades = entidade;
			carregarAmbitosEntidade();
		}

	}

	public Long getCodeEntidad() throws NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		return this.entidadeUser.getEntidade().getTableEntidadesId();
	}

	public boolean getDadosPessoaisProtegidos() throws Exception {
		TableEntidades tableEntidades = this.entidadeUser.getEntidade().getTableEntidades();

		// True only when the protected value's text is exactly "S".
		return "S".equals(tableEntidades.getProtegido().toString());
	}

	/**
	 * Builds a single root node "entidade" with the child nodes "dadosPessoais" and
	 * "colaboradores", labelled from the message bundle.
	 */
	public List<TreeItemDefinition> getEntidadeOptionsTreeItems() throws DataSetException, AuthorizationManagerException {

		List<TreeItemDefinition> items = new ArrayList<TreeItemDefinition>();
		TreeItemDefinition entidade = new TreeItemDefinition("entidade", this.messages.get("entidade"));
		entidade.getItems().add(new TreeItemDefinition("dadosPessoais", this.messages.get("dadosPessoais")));
		entidade.getItems().add(new TreeItemDefinition("colaboradores", this.messages.get("colaboradores")));
		items.add(entidade);
		return items;

	}

	public Individuo getIndividuo() throws NetpaUserPreferencesException, ConfigurationException, ALRATROException {
		return this.entidadeUser.getEntidade().getIndividuo();
	}
	
	public boolean getIsBO() {
		return false;
	}

	/**
	 * True when any of the three flags is TRUE; all three must be non-null, because equals is
	 * called on each.
	 */
	private boolean hasOneActiveScope() {
		return (entidadePagadora.equals(Boolean.TRUE) || gerEventos.equals(Boolean.TRUE) || estagios.equals(Boolean.TRUE));
	}

	/**
	 * Returns false without writing anything when earlier validation left parameter errors, and
	 * true once the transaction has run.
	 */
	@OnAJAXSubmit("dadosPessoaisEntidadeForm")
	public boolean submitDadosPessoaisEntidadeForm() throws Exception {

		if (!this.parameterErrors.hasErrors()) {

			// Gives the anonymous executor access to the stage's bound fields and context.
			final GestaoEntidadeCXA parentStage = this;

			ALRATROFactory.executeTaskSameTransaction(null, new TransactionExecuter<Object>() {

				@SuppressWarnings("unchecked")
				public Object executeLogic(IBeanAttributes... beans) throws Exception {

					// Reloads the stored row inside the transaction so the update applies to the
					// current database state, not to the submitted bean.
					TableEntidades entidadeInDB = TableEntidades.getDataSetInstance().query().equals("codeEntidad", parentStage.getCodeEntidad().toString()).singleValue();

					// If the entity row no longer exists, the transaction writes nothing and still
					// returns null.
					if (entidadeInDB != null) {
						// Copies the fields submitted through dadosPessoaisEntidadeForm from the
						// bound bean onto the loaded row, with no relations merged.
						Form.mergeBean(entidadeInDB, parentStage.tableEntidades, parentStage.context, "dadosPessoaisEntidadeForm", new AbstractBeanRelationsAttributes.AbstractRelations[0]);
						
						TableEntidades.getDataSetInstance().update(entidadeInDB);

						// Looks up the existing scope-1 row for this entity; only this scope is
						// written on submit.
						TableEntAmbito ambitoEntidadePagadora = TableEntAmbito.getDataSetInstance().query()
								.equals(TableEntAmbito.FK().id().CODEENTIDADE(), parentStage.getCodeEntidad().toString())
								.equals(TableEntAmbito.FK().id().AMBITO(), ENTIDADE_PAGADORA.toString()).singleValue();

						// Example: with the flag true and no row, a row with this entity's code
						// and scope 1 is inserted; with the flag false and a row present, that row
						// is deleted. Otherwise nothing changes, so no duplicate row is created.
						if (parentStage.entidadePagadora) {
							if (ambitoEntidadePagadora == null) {
								TableEntAmbitoId tableEntAmbitoId = new TableEntAmbitoId(parentStage.getCodeEntidad(), ENTIDADE_PAGADORA);
								TableEntAmbito novoRegisto = new TableEntAmbito();
								
								novoRegisto.setId(tableEntAmbitoId);
								TableEntAmbito.getDataSetInstance().insert(novoRegisto);
							}
						} else {
							if (ambitoEntidadePagadora != null) {
								TableEntAmbito.getDataSetInstance().delete(ambitoEntidadePagadora);
							}
						}

					}

					// The result is not used; the caller only needs the writes.
					return null;
				}
			}, new IBeanAttributes[0]);

			return true;
		}

		return false;

	}

	/**
	 * Adds a RULE error on the entidadePagadora field, with message msgErroAmbito, when all three
	 * flags are FALSE.
	 */
	@OnSubmitValidationLogic("dadosPessoaisEntidadeForm")
	public void validateDadosPessoaisEntidadeForm() throws ParameterException {

		if (entidadePagadora.equals(Boolean.FALSE) && gerEventos.equals(Boolean.FALSE) && estagios.equals(Boolean.FALSE)) {
			parameterErrors.addParameterError("entidadePagadora", new ParameterError(this.messages.get("msgErroAmbito"), ParameterErrorType.RULE));
		}

	}

}
