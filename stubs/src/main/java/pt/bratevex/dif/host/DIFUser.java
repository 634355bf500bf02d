// Part of the host stand-in: a signed-in user, from the stand-in's users table.
package pt.bratevex.dif.host;

import java.util.Map;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFUser;

public class DIFUser implements IDIFUser {

	private final String id;

	private final Set<String> groups;

	private final Map<String, String> profile;

	public DIFUser(String id, Set<String> groups, Map<String, String> profile) {
		this.id = id;
		this.groups = groups;
		this.profile = profile;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Set<String> getGroups() {
		return groups;
	}

	@Override
	public Map<String, String> getProfile() {
		return profile;
	}
}
