// Stand-in for the framework's REST verbs of a grid request.
package pt.bratevex.dif.controller.objects;

public enum RESTAction {
	GET, POST, PUT, DELETE
}
