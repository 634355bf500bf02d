// Stand-in for the framework's entity model manager: a stage by its id (case ignored).
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.interfaces.IStage;

public interface IDEMManager {

	IStage getStage(String stageId);
}
