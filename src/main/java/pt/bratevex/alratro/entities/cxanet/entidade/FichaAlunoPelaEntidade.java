/*
 * Shows the enrolment-form student record stage to an entity user, reusing AbstractFichaAluno. The
 * student comes from the session-scoped codeCurso and codeAluno parameters. getAluno loads it once
 * and caches it until clearAlunoCache resets the field. validateAccess requires a HistEntidades
 * row that links that student to the user's entity; without one it redirects to the home stage
 * with an error message. The bank-integration and tetanus-vaccine checks are turned off, and
 * redirectAfterSave leaves the user on this stage.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.IncludeMessagesFromStages;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.alratro.entities.csenet.fichaaluno.AbstractFichaAluno;
import pt.bratevex.alratro.model.ALRATROInstanceImpl;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.alratro.users.AlunoUser;
import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * SAVE_PARAMETERS callback together with session-scoped parameters keeps the selected student
 * across requests to this stage.
 */
@StageDefinition(name = "Ficha de aluno", service = "GerirEntidadeCXANetService")
@View(target = "netpa/boletim/BoletimMatricula.jsp")
@IncludeMessagesFromStages("BoletimMatricula")
@Callback(CallbackType.SAVE_PARAMETERS)
public class FichaAlunoPelaEntidade extends AbstractFichaAluno {

	/**
	 * Cached student, loaded on demand by getAluno.
	 */
	protected Alunos aluno;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long codeAluno;

	@Parameter(scope = ParameterScope.SESSION)
	protected Long codeCurso;

	@InjectEntidade
	protected EntidadeUser entidadeUser;

	@Override
	protected void clearAlunoCache() {
		aluno = null;
	}

	@Override
	public Alunos getAluno() throws Exception {
		if (aluno == null)
			aluno = AlunoUser.getAluno(new ALRATROInstanceImpl(null), codeCurso, codeAluno);

		return aluno;
	}

	@Override
	public Boolean getIsIntegracaoCGDAtiva() throws ConfigurationException {
		return false;
	}

	@Override
	protected boolean isDataVacinaTetanicaObrigatoria() {
		return false;
	}

	@Override
	protected void redirectAfterSave() {
		return;
	}

	@Override
	protected void validateAccess() {
		try {
			HistEntidades histEntidades = null;
			// Any failure here leaves histEntidades null, including a null codeCurso, codeAluno or
			// entity, or a query error. Every such case is handled as "not associated".
			try {
				// singleValue expects at most one history row for this student, course and entity.
				histEntidades = HistEntidades.getDataSetInstance().query()
						.equals(HistEntidades.FK().histalun().alunos().id().CODECURSO(), codeCurso.toString())
						.equals(HistEntidades.FK().histalun().alunos().id().CODEALUNO(), codeAluno.toString())
						.equals(HistEntidades.FK().tableEntidades().CODEENTIDAD(),
								entidadeUser.getEntidade().getTableEntidades().getCodeEntidad().toString())
						.singleValue();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With no link to the user's entity, the request is sent to "difhomestage" together
			// with a result message.
			if (histEntidades == null) {
				context.redirectTo("difhomestage");
				context.addResultMessage("error", messages.get("acessoIndivido"),
						messages.get("alunoNaoAssociadoEntidade"), true, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
