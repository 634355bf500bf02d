// Stand-in for the framework's registration manager: whether an application is deployed.
package pt.bratevex.dif.dem.managers;

public interface IRegistrationManager {

	boolean isApplicationRegistered(String applicationId);
}
