/*
 * Declares an empty cxanet service named "Situacao Financeira Service", whose access control lists
 * groups alunos, alunosLeccionamento, alumni and candidatos.
 */
package pt.bratevex.alratro.entities.cxanet.situacaofinanceiranet;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(name = "Situacao Financeira Service", application = "cxanet")
@AccessControl(groups = "alunos,alunosLeccionamento,alumni,candidatos")
public class SituacaoFinanceiraService {

}
