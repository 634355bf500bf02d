// Stand-in for the framework's signed-in user.
package pt.bratevex.dif.controller.interfaces;

import java.util.Map;
import java.util.Set;

public interface IDIFUser {

	String getID();

	Set<String> getGroups();

	/** The user's profile keys (course, student, candidate, staff, entity, person). */
	Map<String, String> getProfile();
}
