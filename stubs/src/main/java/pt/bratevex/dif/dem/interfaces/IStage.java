// Stand-in for the framework's stage description: its id (the lower-case class name) and its name.
package pt.bratevex.dif.dem.interfaces;

public interface IStage {

	String getID();

	String getName();
}
