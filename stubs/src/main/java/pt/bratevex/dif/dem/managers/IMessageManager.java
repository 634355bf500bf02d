// Stand-in for the framework's message manager: the messages of a stage in a language.
package pt.bratevex.dif.dem.managers;

import java.util.Map;

import pt.bratevex.dif.dem.interfaces.IStage;

public interface IMessageManager {

	Map<String, String> getMessages(IStage stage, String language);
}
