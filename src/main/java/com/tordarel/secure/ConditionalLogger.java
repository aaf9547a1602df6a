package com.tordarel.secure;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logger wrapper that logs only messages if logger is present, otherwise just nothing. 
 */
public class ConditionalLogger {
	private Log log;

	/**
	 * Only the constructor can clear this flag, so it never changes after construction.
	 */
	private boolean logging = true;

	/**
	 * Creates log
	 * @param clazz Logging class
	 * @return log
	 */
	public static ConditionalLogger getLog(Class<?> clazz) {
		return new ConditionalLogger(clazz);
	}

	/**
	 * Any failure to obtain the log, including a linkage error from a missing logging library,
	 * switches logging off instead of failing construction; log then stays null.
	 */
	private ConditionalLogger(Class<?> clazz) {
		try {
			log = LogFactory.getLog(clazz);
		} catch (Throwable e) {
			logging = false;
		}
	}

	/**
	 * Log info message
	 * @param message Log message
	 */
	public void info(String message) {
		// Every method checks the flag first because log is null once the constructor has failed.
		if (logging) {
			log.info(message);
		}
	}

	/**
	 * Log info message
	 * @param message Log message
	 * @param e Exception thrown
	 */
	public void info(String message, Throwable e) {
		if (logging) {
			log.info(message, e);
		}
	}

	/**
	 * Log debug message
	 * @param message Log message
	 */
	public void debug(String message) {
		if (logging) {
			log.debug(message);
		}
	}

	/**
	 * Log debug message
	 * @param message Log message
	 * @param e Exception thrown
	 */
	public void debug(String message, Throwable e) {
		if (logging) {
			log.debug(message, e);
		}
	}

	/**
	 * Log error message
	 * @param message Log message
	 */
	public void error(String message) {
		if (logging) {
			log.error(message);
		}
	}

	/**
	 * Log error message
	 * @param message Log message
	 * @param e Exception thrown
	 */
	public void error(String message, Throwable e) {
		if (logging) {
			log.error(message, e);
		}
	}

	/**
	 * Log warning message
	 * @param message Log message
	 */
	public void warn(String message) {
		if (logging) {
			log.warn(message);
		}
	}

	/**
	 * Log warning message
	 * @param message Log message
	 * @param e Exception thrown
	 */
	public void warn(String message, Throwable e) {
		if (logging) {
			log.warn(message, e);
		}
	}

}
