/*
 * Hands out one EclipseLogger per name, creating it on first request and caching it so later
 * requests return the same instance.
 */
package org.slf4j.impl;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class EclipseLoggerFactory implements ILoggerFactory {

	static final EclipseLoggerFactory INSTANCE = new EclipseLoggerFactory();
	
	Map<String, Logger> loggerMap = new HashMap<String, Logger>();

	@Override
	public Logger getLogger(final String name) {
		Logger result = null;
		
		// Lookup and insert share one lock, so concurrent first requests cannot create two
		// loggers.
		synchronized (this) {
			result = loggerMap.get(name);
			if (result == null) {
				final EclipseLogger logger = new EclipseLogger(name);
				loggerMap.put(name, logger);
				result = logger;
			}
		}
		
		return result;
	}

}
