/*
 * Declares the CXANet configuration service for the cxanet application, limited to the
 * Administrators group and with no members of its own.
 */
package pt.bratevex.alratro.entities.cxanet.admin;

import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;
import pt.bratevex.dif.dem.annotations.security.AccessControl;

@ServiceDefinition(
	name = "CXANet Configuration Service",
	application = "cxanet"
)
@AccessControl(groups = { "Administrators" })
public class CXANetConfigurationService {
	
}
