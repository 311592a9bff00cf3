/*
 * Every info, warn and error overload funnels into one of two private log methods. The ones that
 * take a format and arguments run MessageFormatter first, which fills each {} in turn and takes a
 * trailing Throwable argument as the exception. The plugin is read from a volatile static on every
 * call, so all loggers switch together when setPlugin runs on any thread, and setting null
 * silences them again.
 */
package org.slf4j.impl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Writes SLF4J messages into the log of the plugin given to setPlugin. Trace and debug are off;
 * messages logged before a plugin is set are dropped.
 */
public class EclipseLogger extends MarkerIgnoringBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Volatile so a plugin set on one thread is seen by loggers running on others.
	 */
	private static volatile Plugin plugin;

	public static void setPlugin(Plugin eclipsePlugin) {
		plugin = eclipsePlugin;
	}

	/**
	 * Package-private, so only code in org.slf4j.impl creates loggers; the name is kept but does
	 * not appear in the status.
	 */
	EclipseLogger(String name) {
		this.name = name;
	}

	private void log(int severity, String format, Object... arguments) {
		// Example: "{} of {} checks failed" with 2 and 5 becomes "2 of 5 checks failed", with no
		// throwable.
		FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
		log(severity, tuple.getMessage(), tuple.getThrowable());
	}

	private void log(int severity, String message, Throwable t) {
		// Read once into a local so a concurrent setPlugin(null) between the check and the use
		// cannot cause a NullPointerException.
		Plugin current = plugin;
		if (current != null) {
			// The status carries the plugin bundle's symbolic name, not the logger's name.
			current.getLog().log(new Status(severity, current.getBundle().getSymbolicName(), message, t));
		}
	}

	@Override
	public boolean isTraceEnabled() {
		// The trace overloads below have empty bodies, and so do the debug ones.
		return false;
	}

	@Override
	public void trace(String msg) {
	}

	@Override
	public void trace(String format, Object arg) {
	}

	@Override
	public void trace(String format, Object arg1, Object arg2) {
	}

	@Override
	public void trace(String format, Object... arguments) {
	}

	@Override
	public void trace(String msg, Throwable t) {
	}

	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	@Override
	public void debug(String msg) {
	}

	@Override
	public void debug(String format, Object arg) {
	}

	@Override
	public void debug(String format, Object arg1, Object arg2) {
	}

	@Override
	public void debug(String format, Object... arguments) {
	}

	@Override
	public void debug(String msg, Throwable t) {
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public void info(String msg) {
		// The cast picks the Throwable overload, since a bare null would match both log methods;
		// the message is logged as is, so a literal {} stays unchanged.
		log(IStatus.INFO, msg, (Throwable) null);
	}

	@Override
	public void info(String format, Object arg) {
		// The single argument is wrapped so it is formatted; if it is a Throwable, it becomes the
		// status's exception.
		log(IStatus.INFO, format, new Object[] {arg});
	}

	@Override
	public void info(String format, Object arg1, Object arg2) {
		log(IStatus.INFO, format, new Object[] {arg1, arg2});
	}

	@Override
	public void info(String format, Object... arguments) {
		log(IStatus.INFO, format, arguments);
	}

	@Override
	public void info(String msg, Throwable t) {
		// The message is not formatted, and the throwable is attached to the status directly.
		log(IStatus.INFO, msg, t);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void warn(String msg) {
		log(IStatus.WARNING, msg, (Throwable) null);
	}

	@Override
	public void warn(String format, Object arg) {
		log(IStatus.WARNING, format, new Object[] {arg});
	}

	@Override
	public void warn(String format, Object arg1, Object arg2) {
		log(IStatus.WARNING, format, new Object[] {arg1, arg2});
	}

	@Override
	public void warn(String format, Object... arguments) {
		log(IStatus.WARNING, format, arguments);
	}

	@Override
	public void warn(String msg, Throwable t) {
		log(IStatus.WARNING, msg, t);
	}

	@Override
	public boolean isErrorEnabled() {
		return true;
	}

	@Override
	public void error(String msg) {
		log(IStatus.ERROR, msg, (Throwable) null);
	}

	@Override
	public void error(String format, Object arg) {
		log(IStatus.ERROR, format, new Object[] {arg});
	}

	@Override
	public void error(String format, Object arg1, Object arg2) {
		log(IStatus.ERROR, format, new Object[] {arg1, arg2});
	}

	@Override
	public void error(String format, Object... arguments) {
		log(IStatus.ERROR, format, arguments);
	}

	@Override
	public void error(String msg, Throwable t) {
		log(IStatus.ERROR, msg, t);
	}

}
