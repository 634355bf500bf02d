/*
 * Declares the "cxanet" service that stages join by name, limiting access to the "entidades"
 * group.
 */
package pt.bratevex.alratro.entities.cxanet.entidade;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
		name = "CXANet Gerir Entidade Service", 
		application = "cxanet")
@AccessControl(groups = { "entidades" })
public class GerirEntidadeCXANetService {

}
