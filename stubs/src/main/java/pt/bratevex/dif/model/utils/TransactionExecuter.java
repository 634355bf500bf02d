// Stand-in for the framework's unit of work run inside one transaction.
package pt.bratevex.dif.model.utils;

import pt.bratevex.utils.common.IBeanAttributes;

public interface TransactionExecuter<T> {

	T executeLogic(IBeanAttributes... beans) throws Exception;
}
