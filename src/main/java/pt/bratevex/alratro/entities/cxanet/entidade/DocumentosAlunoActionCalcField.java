/*
 * Builds one grid action per student-entity history row. The action is a link that opens the
 * required-documents dialog for that student's course, name and academic year. Link text and title
 * come from the message "linkDocRequested" in the map passed to the constructor.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentosAlunoActionCalcField extends AbstractActionCalcField {
	/**
	 * Stage messages; only the "linkDocRequested" key is read.
	 */
	private final Map<String, String> messages;

	public DocumentosAlunoActionCalcField(Map<String, String> messages) {
		super();
		this.messages = messages;
	}

	@Override
	protected List<String> getActions(Object record) throws ConfigurationException {
		HistEntidades histEntidades = (HistEntidades) record;
		ArrayList<String> actions = new ArrayList<>();

		// The call is showDocumentsRequiredDialog(courseCode, 'courseName', studentCode,
		// 'studentName', 'yearCode'). The numeric codes go in unquoted. The names are escaped for
		// JavaScript first and then for HTML, because they sit as quoted JS strings inside an HTML
		// link.
		actions.add(TagLibUtils.getLink("javascript:showDocumentsRequiredDialog("
				+ histEntidades.getHistalun().getCursos().getCodeCurso() + ",'"
				+ StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(histEntidades.getHistalun().getCursos().getNameCurso())) + "',"
				+ histEntidades.getHistalun().getAlunos().getId().getCodeAluno() + ","
				+ "'" + StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(histEntidades.getHistalun().getAlunos().getIndividuo().getNome())) + "',"
				+ "'" + histEntidades.getHistalun().getTableLectivo().getCodeLectivo() + "');", null, messages.get(
						"linkDocRequested"),
				messages.get("linkDocRequested"), null, null));

		return actions;
	}

}
