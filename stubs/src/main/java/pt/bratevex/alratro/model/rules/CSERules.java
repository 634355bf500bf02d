// Stand-in for the student-records rules.
package pt.bratevex.alratro.model.rules;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.Histalun;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

public class CSERules {

	private final ISIGESInstance alratro;

	private CSERules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CSERules getInstance(ISIGESInstance alratro) {
		return new CSERules(alratro);
	}

	/** The student's latest academic-history row (of the latest school year), null when there is none. */
	public RuleResult<Histalun> getHistorico(Long codeCurso, Long codeAluno) throws DataSetException {
		return new RuleResult<Histalun>(true, alratro.getCSE().getHistalunDataSet().query().equals("id.codeCurso", String.valueOf(codeCurso))
		        .equals("id.codeAluno", String.valueOf(codeAluno)).sortBy("id.codeLectivo", SortMode.DESCENDING).singleValue());
	}
}
