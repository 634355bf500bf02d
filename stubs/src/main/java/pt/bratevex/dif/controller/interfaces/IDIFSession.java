// Stand-in for the framework's user session.
package pt.bratevex.dif.controller.interfaces;

public interface IDIFSession {

	void addAttribute(String name, Object value);

	Object getAttribute(String name);

	IDIFUser getUser();

	boolean isLogged();
}
