/*
 * Drives the entity portal stages through the host, signed in as user 'ent', whose attributes tie
 * it to entity 10 and individual 50. The shared fixture splits applications, candidates, student
 * history rows and document requests between entity 10 and a second entity 20. That lets each test
 * check that entity 10's data is shown and saved while entity 20's rows are kept out. Tests cover
 * editing the entity and its scopes, listing applicants and applications, the active-association
 * rule, the document search and the student record, and the link built by the documents calc
 * field.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import pt.bratevex.alratro.model.data.cse.HistEntidades;
import pt.bratevex.dif.host.HostClient;

/** The entity portal's jobs through the host, signed in as the person of entity 10 (entity 20 is another one). */
public class EntidadeTest {

	private static final String FORM = "dadosPessoaisEntidadeForm";

	/**
	 * Entity 10 has scopes 1 and 3 and an active link (ATIVO 'S', no end date) to individual 50.
	 * Applications 1 and 2 belong to entity 10, 3 belongs to entity 20 but was created by 'ent',
	 * and 4 is entity 20's alone. Candidates 101 and 102 are on application 1 for entity 10, and
	 * 103 is on application 2 in the earlier year for entity 20. Student 1 (individual 51) has a
	 * history row for entity 10 and student 2 for entity 20. Document requests 1 and 2 are student
	 * 1's, and 3 is student 2's.
	 */
	private HostClient host() throws Exception {
		HostClient host = new HostClient().schema();
		host.sql("INSERT INTO DIF_USERS VALUES ('ent', 'entidades', 'codeEntidade=10,codeIndividuo=50')",
		        "INSERT INTO T_ENTIDADES (CD_ENTIDAD, NM_ENTIDAD, NR_TELEF, PROTEGIDO, TIPO) VALUES (10, 'Alfa', '220000001', 'N', 'C')",
		        "INSERT INTO T_ENTIDADES (CD_ENTIDAD, NM_ENTIDAD) VALUES (20, 'Beta')",
		        "INSERT INTO T_ENT_AMBITO VALUES (10, 1)", "INSERT INTO T_ENT_AMBITO VALUES (10, 3)",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME, NM_COMPLETO) VALUES (50, 'Ana', 'Ana Lopes')",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME, NM_COMPLETO) VALUES (51, 'Rui', 'Rui Dias')",
		        "INSERT INTO INDIVIDUO (ID_INDIVIDUO, NOME, NM_COMPLETO) VALUES (52, 'Eva', 'Eva Reis')",
		        "INSERT INTO ENTIDADE_INDIVIDUO VALUES (1, 'S', DATE '2020-01-01', NULL, 10, 50)",
		        "INSERT INTO T_LECTIVO (CD_LECTIVO) VALUES ('202425')", "INSERT INTO T_LECTIVO (CD_LECTIVO) VALUES ('202324')",
		        "INSERT INTO CURSO_CAND VALUES (7, 'Gestao')", "INSERT INTO CURSO_CAND VALUES (8, 'Direito')",
		        "INSERT INTO CURSO_INSTITUIC VALUES (7, 1)", "INSERT INTO CURSO_INSTITUIC VALUES (8, 1)",
		        "INSERT INTO CURSO_CAND_EDICAO VALUES (70, 'Gestao 24', 7, 1)", "INSERT INTO CURSO_CAND_EDICAO VALUES (80, 'Direito 24', 8, 1)",
		        "INSERT INTO PRIORIDADES VALUES (1, 7, 1)", "INSERT INTO PRIORIDADES VALUES (2, 8, 1)",
		        "INSERT INTO CANDIDATURA (ID, DT_CANDIDATURA, CREATED_BY_USER, CD_LECTIVO, ID_CURSO_CAND_EDICAO, CD_ENTIDAD) VALUES (1, DATE '2024-05-01', 'x', '202425', 70, 10)",
		        "INSERT INTO CANDIDATURA (ID, DT_CANDIDATURA, CREATED_BY_USER, CD_LECTIVO, ID_CURSO_CAND_EDICAO, CD_ENTIDAD) VALUES (2, DATE '2024-06-01', 'x', '202425', 80, 10)",
		        "INSERT INTO CANDIDATURA (ID, DT_CANDIDATURA, CREATED_BY_USER, CD_LECTIVO, ID_CURSO_CAND_EDICAO, CD_ENTIDAD) VALUES (3, DATE '2024-07-01', 'ent', '202425', 80, 20)",
		        "INSERT INTO CANDIDATURA (ID, DT_CANDIDATURA, CREATED_BY_USER, CD_LECTIVO, ID_CURSO_CAND_EDICAO, CD_ENTIDAD) VALUES (4, DATE '2024-08-01', 'x', '202425', 80, 20)",
		        "INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_CANDIDATURA, ID_INDIVIDUO, ID_PRIORIDADE) VALUES ('202425', 1, 101, 1, 51, 1)",
		        "INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_CANDIDATURA, ID_INDIVIDUO, ID_PRIORIDADE) VALUES ('202425', 2, 102, 1, 52, 1)",
		        "INSERT INTO CANDIDATOS (CD_LECTIVO, CD_CANDIDATO, ID_CANDIDATO, ID_CANDIDATURA, ID_INDIVIDUO, ID_PRIORIDADE) VALUES ('202324', 3, 103, 2, 52, 2)",
		        "INSERT INTO CAND_ENTIDADE (ID, CD_LECTIVO, CD_CANDIDATO, CD_ENTIDAD) VALUES (1, '202425', 1, 10)",
		        "INSERT INTO CAND_ENTIDADE (ID, CD_LECTIVO, CD_CANDIDATO, CD_ENTIDAD) VALUES (2, '202425', 2, 10)",
		        "INSERT INTO CAND_ENTIDADE (ID, CD_LECTIVO, CD_CANDIDATO, CD_ENTIDAD) VALUES (3, '202324', 3, 20)",
		        "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) VALUES (7, 1, 51)", "INSERT INTO ALUNOS (CD_CURSO, CD_ALUNO, ID_INDIVIDUO) VALUES (7, 2, 52)",
		        "INSERT INTO CURSOS (CD_CURSO, NM_CURSO) VALUES (7, 'Gestao')",
		        "INSERT INTO HISTALUN (CD_LECTIVO, CD_CURSO, CD_ALUNO) VALUES ('202425', 7, 1)",
		        "INSERT INTO HISTALUN (CD_LECTIVO, CD_CURSO, CD_ALUNO) VALUES ('202425', 7, 2)",
		        "INSERT INTO HIST_ENTIDADES (ID, CD_LECTIVO, CD_CURSO, CD_ALUNO, CD_ENTIDAD) VALUES (1, '202425', 7, 1, 10)",
		        "INSERT INTO HIST_ENTIDADES (ID, CD_LECTIVO, CD_CURSO, CD_ALUNO, CD_ENTIDAD) VALUES (2, '202425', 7, 2, 20)",
		        "INSERT INTO DOIS_T_DOCUMENTOS VALUES (1, 'Certidao')", "INSERT INTO DOIS_T_DOCUMENTOS VALUES (2, 'Notas')",
		        "INSERT INTO DOIS_T_DOCUMENTOS VALUES (3, 'Frequencia')", "INSERT INTO DOIS_PEDIDO_REQUISICOES VALUES (9, DATE '2024-10-01')",
		        "INSERT INTO DOIS_REQUISICAO_DOCUMENTOS (ID, ID_PEDIDO, CD_DOCUMENTO, HIST_CD_LECTIVO, HIST_CD_CURSO, HIST_CD_ALUNO) VALUES (1, 9, 1, '202425', 7, 1)",
		        "INSERT INTO DOIS_REQUISICAO_DOCUMENTOS (ID, ID_PEDIDO, CD_DOCUMENTO, CD_CURSO, CD_ALUNO) VALUES (2, 9, 3, 7, 1)",
		        "INSERT INTO DOIS_REQUISICAO_DOCUMENTOS (ID, ID_PEDIDO, CD_DOCUMENTO, CD_CURSO, CD_ALUNO) VALUES (3, 9, 2, 7, 2)");
		// Started and signed in before returning, so every test begins in entity 10's session.
		host.start();
		host.login("ent");
		return host;
	}

	/**
	 * Cuts the reloaded page from its "parameters" key onward, so the checks after a save read the
	 * stored values; if the key were absent, indexOf gives -1 and substring throws.
	 */
	private static String ambitos(HostClient host) throws Exception {
		String page = host.page("GestaoEntidadeCXA");
		return page.substring(page.indexOf("\"parameters\""));
	}

	@Test
	public void gerirEntidadeShowsAndSavesDataAndPayingScope() throws Exception {
		HostClient host = host();
		String page = host.page("GestaoEntidadeCXA");
		// With scopes 1 and 3 seeded, entidadePagadora and gerEventos read true and estagios reads
		// null.
		assertTrue(page, page.contains("\"entidadePagadora\":true") && page.contains("\"gerEventos\":true") && page.contains("\"estagios\":null"));
		assertTrue(page, page.contains("\"nameEntidad\":\"Alfa\"") && page.contains("\"getCodeEntidad\":10") && page.contains("\"id\":\"colaboradores\""));

		// The save renames the entity, switches paying off and keeps events, and "true" means the
		// form passed validation. The phone, which is not sent, keeps its seeded value, and a
		// scope saved false reads back as null.
		assertEquals("true", host.ajax("GestaoEntidadeCXA", FORM, "nameEntidad", "Alfa SA", "tipo", "S", "entidadePagadora", "false",
		        "estagios", "false", "gerEventos", "true"));
		page = ambitos(host);
		assertTrue(page, page.contains("\"nameEntidad\":\"Alfa SA\"") && page.contains("\"numberTelef\":\"220000001\""));
		assertTrue(page, page.contains("\"entidadePagadora\":null"));

		// Turning paying back on reads back as true.
		host.ajax("GestaoEntidadeCXA", FORM, "nameEntidad", "Alfa", "entidadePagadora", "true", "estagios", "false", "gerEventos", "false");
		assertTrue(ambitos(host).contains("\"entidadePagadora\":true"));
	}

	@Test
	public void gerirEntidadeRefusesNoScopeAndMissingRequiredFields() throws Exception {
		HostClient host = host();
		// All three scopes false is refused with a message on entidadePagadora.
		String answer = host.ajax("GestaoEntidadeCXA", FORM, "nameEntidad", "Gama", "entidadePagadora", "false", "estagios", "false", "gerEventos",
		        "false");
		assertTrue(answer, answer.contains("\"entidadePagadora\":[{\"message\":\"Tem de indicar pelo menos um"));
		// A missing name with tipo C is refused on both nameEntidad and tipoColetiva. After both
		// refusals the stored name and scope are unchanged.
		answer = host.ajax("GestaoEntidadeCXA", FORM, "tipo", "C", "entidadePagadora", "true", "estagios", "false", "gerEventos", "false");
		assertTrue(answer, answer.contains("\"nameEntidad\":[") && answer.contains("\"tipoColetiva\":["));
		String page = ambitos(host);
		assertTrue(page, page.contains("\"nameEntidad\":\"Alfa\"") && page.contains("\"entidadePagadora\":true"));
	}

	@Test
	public void gestaoCandidatosListsApplicantsAndApplicationsOfTheEntity() throws Exception {
		HostClient host = host();
		// Unfiltered, the entity's two candidates from application 1 are listed; candidate 103,
		// linked to entity 20, is not.
		String rows = host.ajax("CandidatosGestaoEntidadesCXA", "candidatosEntidade");
		assertTrue(rows, rows.startsWith("{\"total\":2,") && rows.contains("Rui Dias") && rows.contains("Eva Reis"));
		rows = host.ajax("CandidatosGestaoEntidadesCXA", "candidatosEntidade", "anoLetivoFilter", "202425", "candidaturaFilter", "1");
		assertTrue(rows, rows.startsWith("{\"total\":2,"));

		// the entity's applications and those its user created, newest first, with their number of candidates
		rows = host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturasEntidade");
		// Three rows: applications 1 and 2 through the entity plus 3, created by 'ent'; 4 is
		// neither. Application 3 comes first as the newest, and application 1 shows 2 candidates
		// with a dialog link carrying its id.
		assertTrue(rows, rows.startsWith("{\"total\":3,\"rows\":[{\"id\":3,"));
		assertTrue(rows, rows.contains("\"totalCandidatos\":\"2\",\"actions\":\"<a href=\\\"javascript:showCandidatesDialog(1)\\\""));
		// Course 8 keeps applications 2 and 3, both on edition 80; application 2 has one
		// candidate, 103.
		rows = host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturasEntidade", "cursoEntdFilter", "8");
		assertTrue(rows, rows.startsWith("{\"total\":2,\"rows\":[{\"id\":3,") && rows.contains("\"totalCandidatos\":\"1\""));
		rows = host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturas");
		assertTrue(rows, rows.startsWith("{\"total\":3,"));
	}

	@Test
	public void gestaoCandidatosOpensWithoutCancelFlagAndListsOwnApplicationsWithoutEntityLink() throws Exception {
		HostClient host = host();
		// Opening the stage leaves the cancel-impersonation flag unset.
		assertTrue(host.page("CandidatosGestaoEntidadesCXA").contains("\"canceImpersonate\":null"));
		host.sql("DELETE FROM ENTIDADE_INDIVIDUO");
		// Without the association only application 3, created by 'ent', remains, and the document
		// search for student 1 answers "null".
		assertTrue(host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturas").startsWith("{\"total\":1,\"rows\":[{\"id\":3,"));
		assertEquals("null", host.ajax("PesquisaDocumentosAluno", "pesquisaDocumentosAluno", "codeCurso", "7", "codeAluno", "1"));
	}

	@Test
	public void candidaturasEntidadeOnlyThroughActiveAssociations() throws Exception {
		HostClient host = host();
		// the association ended: only what the user created
		host.sql("UPDATE ENTIDADE_INDIVIDUO SET DT_FIM = DATE '2021-01-01'");
		// A past DT_FIM ends the link, leaving only what the user created.
		String rows = host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturasEntidade");
		assertTrue(rows, rows.startsWith("{\"total\":1,\"rows\":[{\"id\":3,"));
		// A future end date with ATIVO 'N' still excludes the entity's applications; only ATIVO
		// 'S' with a future end date brings back all three.
		host.sql("UPDATE ENTIDADE_INDIVIDUO SET DT_FIM = DATE '2999-01-01', ATIVO = 'N'");
		assertTrue(host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturasEntidade").startsWith("{\"total\":1,"));
		host.sql("UPDATE ENTIDADE_INDIVIDUO SET ATIVO = 'S'");
		assertTrue(host.ajax("CandidatosGestaoEntidadesCXA", "getCandidaturasEntidade").startsWith("{\"total\":3,"));
	}

	@Test
	public void pesquisaDocumentosListsTheStudentsRequestsOnlyWithBothCodes() throws Exception {
		HostClient host = host();
		// Student 1's requests 1 (through the history columns) and 2 (through the course and
		// student columns) are listed with id 2 first; student 2's request 3 (Notas) is not.
		String rows = host.ajax("PesquisaDocumentosAluno", "pesquisaDocumentosAluno", "codeCurso", "7", "codeAluno", "1");
		assertTrue(rows, rows.startsWith("{\"total\":2,\"rows\":[{\"id\":2,") && rows.contains("Frequencia") && rows.contains("Certidao"));
		assertFalse(rows, rows.contains("Notas"));
		// Without codeAluno the answer is "null", not an empty grid.
		assertEquals("null", host.ajax("PesquisaDocumentosAluno", "pesquisaDocumentosAluno", "codeCurso", "7"));
		// another entity's student
		assertEquals("null", host.ajax("PesquisaDocumentosAluno", "pesquisaDocumentosAluno", "codeCurso", "7", "codeAluno", "2"));

		// the link to the requested documents keeps a name with an apostrophe inside its string
		host.sql("UPDATE INDIVIDUO SET NOME = 'Rui d''Avila' WHERE ID_INDIVIDUO = 51");
		// The calc field is built with its label map and asked for the "actions" value of history
		// row 1. The apostrophe in the name must come out as \' so the JavaScript call's string
		// stays closed.
		String link = new DocumentosAlunoActionCalcField(Collections.singletonMap("linkDocRequested", "Documentos"))
		        .getValue(HistEntidades.getDataSetInstance().query().equals("id", "1").singleValue(), "actions");
		assertTrue(link, link.startsWith("<a href=\"javascript:showDocumentsRequiredDialog(7,'Gestao',1,'Rui d\\'Avila','202425');\""));
	}

	@Test
	public void fichaAlunoShowsAssociatedStudentAndRefusesOthers() throws Exception {
		HostClient host = host();
		// Student 1's history names entity 10, so the record is shown with no redirect.
		String page = host.page("FichaAlunoPelaEntidade", "codeCurso", "7", "codeAluno", "1");
		assertTrue(page, page.contains("\"redirect\":null") && page.contains("\"nameCompleto\":\"Rui Dias\""));
		// Student 2's history names entity 20, so the answer redirects home with a message and
		// holds none of that student's data.
		page = host.page("FichaAlunoPelaEntidade", "codeCurso", "7", "codeAluno", "2");
		assertTrue(page, page.contains("\"redirect\":{\"stage\":\"difhomestage\"") && page.contains("O aluno n"));
		assertFalse(page, page.contains("Eva"));
		// the codes stay in the session
		assertTrue(host.page("FichaAlunoPelaEntidade").contains("difhomestage"));
	}
}
