// Stand-in for the entity-management module's stage base of an entity's profile pages: the signed-in entity, messages, errors and context.
package pt.bratevex.alratro.gestaoentidade;

import java.util.Map;

import pt.bratevex.alratro.users.EntidadeUser;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.alratro.InjectEntidade;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;

public abstract class AbstractGestaoColaboradoresEntidade {

	@Context
	protected IDIFContext context;

	@InjectEntidade
	protected EntidadeUser entidadeUser;

	@InjectMessages
	protected Map<String, String> messages;

	@InjectParameterErrors
	protected ParameterErrors parameterErrors;
}
