package pt.bratevex.alratro.entities.cxanet.planopagamentos;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

/**
 * Only students (users in the three listed groups) may reach this service.
 */
@ServiceDefinition(name = "Plano Pagamentos Service", application = "cxanet")
@AccessControl(groups = "alunos,alunosLeccionamento,alumni")
public class PlanoPagamentosService {

}
