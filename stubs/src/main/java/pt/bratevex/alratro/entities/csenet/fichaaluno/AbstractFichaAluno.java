// Stand-in for the academic module's stage base of a student's record: checks the access, then shows the student the subclass gives.
package pt.bratevex.alratro.entities.csenet.fichaaluno;

import java.util.Map;

import org.hibernate.Hibernate;

import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.utils.config.ConfigurationException;

public abstract class AbstractFichaAluno {

	@Context
	protected IDIFContext context;

	@InjectMessages
	protected Map<String, String> messages;

	/** The student shown (the view reads it). */
	public abstract Alunos getAluno() throws Exception;

	protected abstract void clearAlunoCache();

	public abstract Boolean getIsIntegracaoCGDAtiva() throws ConfigurationException;

	protected abstract boolean isDataVacinaTetanicaObrigatoria();

	protected abstract void redirectAfterSave();

	/** Refuses (redirect and message) a user who may not see the student. */
	protected abstract void validateAccess();

	/** Checks the access, then loads the student's person and course for the record. */
	@Execute
	public void execute() throws Exception {
		validateAccess();
		Alunos aluno = getAluno();
		if (aluno != null) {
			Hibernate.initialize(aluno.getIndividuo());
			Hibernate.initialize(aluno.getCursos());
		}
	}
}
