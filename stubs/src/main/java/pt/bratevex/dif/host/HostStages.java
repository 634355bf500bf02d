// Part of the host stand-in (the entity model and message managers): a stage by its id, any case, and its messages.
package pt.bratevex.dif.host;

import java.util.Map;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.interfaces.IStage;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;

public class HostStages implements IDEMManager, IMessageManager {

	private final EntityModel model;

	public HostStages(EntityModel model) {
		this.model = model;
	}

	private static class Stage implements IStage {

		final Class<?> stageClass;

		Stage(Class<?> stageClass) {
			this.stageClass = stageClass;
		}

		@Override
		public String getID() {
			return stageClass.getSimpleName().toLowerCase();
		}

		@Override
		public String getName() {
			return stageClass.getAnnotation(StageDefinition.class).name();
		}
	}

	@Override
	public IStage getStage(String stageId) {
		for (Map.Entry<String, Class<?>> stage : model.stages.entrySet())
			if (stage.getKey().equalsIgnoreCase(stageId))
				return new Stage(stage.getValue());
		return null;
	}

	@Override
	public Map<String, String> getMessages(IStage stage, String language) {
		return StageRunner.messages(model, ((Stage) stage).stageClass);
	}
}
