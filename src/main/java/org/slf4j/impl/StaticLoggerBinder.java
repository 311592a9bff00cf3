package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * The SLF4J 1.7 hook: LoggerFactory finds this class by name and takes its logger factory.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder {

	private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

	/**
	 * Read by LoggerFactory to check that this binding suits its API version.
	 */
	public static String REQUESTED_API_VERSION = "1.6.99"; // !final

	public static final StaticLoggerBinder getSingleton() {
		return SINGLETON;
	}

	@Override
	public ILoggerFactory getLoggerFactory() {
		return EclipseLoggerFactory.INSTANCE;
	}

	@Override
	public String getLoggerFactoryClassStr() {
		return EclipseLoggerFactory.class.getName();
	}

}
