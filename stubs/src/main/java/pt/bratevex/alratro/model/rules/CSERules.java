// Stand-in for the student-records rules.
package pt.bratevex.alratro.model.rules;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

public class CSERules {

	private final ISIGESInstance alratro;

	private CSERules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CSERules getInstance(ISIGESInstance alratro) throws MissingContextException, RuleGroupException {
		return new CSERules(alratro);
	}

	/** The student's yearly histories in the course, the latest year first. */
	public RuleResult<Query<Histalun>> getHistoricosAluno(Long codeAluno, Long codeCurso) {
		Query<Histalun> query = alratro.getCSE().getHistalunDataSet().query();
		query.equals("id.codeCurso", String.valueOf(codeCurso));
		query.equals("id.codeAluno", String.valueOf(codeAluno));
		query.sortBy("id.codeLectivo", SortMode.DESCENDING);
		return new RuleResult<Query<Histalun>>(true, query);
	}

	/** The student's history of the latest year in the course; null if none. */
	public RuleResult<Histalun> getHistorico(Long codeCurso, Long codeAluno) throws DataSetException {
		return new RuleResult<Histalun>(true, getHistoricosAluno(codeAluno, codeCurso).getResult().singleValue());
	}
}
