// Stand-in for the framework's logger, on java.util.logging.
package pt.bratevex.dif.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DIFLogger {

	private static final DIFLogger logger = new DIFLogger();

	private final Logger log = Logger.getLogger("dif");

	public static DIFLogger getLogger() {
		return logger;
	}

	public void info(Object message) {
		log.info(String.valueOf(message));
	}

	public void debug(Object message) {
		log.fine(String.valueOf(message));
	}

	public void warn(Object message) {
		log.warning(String.valueOf(message));
	}

	public void error(Object message) {
		log.log(Level.SEVERE, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
	}
}
