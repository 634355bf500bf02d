/*
 * Declares the cxanet "Facturas Net Service" for registration with DIF. The class has no members,
 * so the annotations carry all of its meaning.
 */
package pt.bratevex.alratro.entities.cxanet.facturasnet;

import pt.bratevex.dif.dem.annotations.Registrable;
import pt.bratevex.dif.dem.annotations.entities.ServiceDefinition;

@ServiceDefinition(name ="Facturas Net Service", application="cxanet")  
@Registrable
public class FacturasService {
}
