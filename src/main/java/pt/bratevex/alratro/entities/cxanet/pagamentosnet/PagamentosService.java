/*
 * Declares an empty service class; its annotations give only a display name, an application and
 * the user groups allowed access.
 */
package pt.bratevex.alratro.entities.cxanet.pagamentosnet;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

/**
 * The groups value is one comma-separated string, so another group goes inside the same quotes.
 */
@ServiceDefinition(name = "Pagamentos Service", application = "cxanet")
@AccessControl(groups = "alunos,alunosLeccionamento,alumni,candidatos,docentes,funcionarios")
public class PagamentosService {
}
