// Part of the host stand-in: a user session (by cookie) with its attributes.
package pt.bratevex.dif.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.interfaces.IDIFUser;

public class DIFSession implements IDIFSession {

	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	private IDIFUser user;

	@Override
	public void addAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public IDIFUser getUser() {
		return user;
	}

	public void setUser(IDIFUser user) {
		this.user = user;
		attributes.clear();
	}

	@Override
	public boolean isLogged() {
		return user != null;
	}
}
