package com.crashlytics.tools.eclipse.workbench;

/**
 * Registered with the WorkbenchPlugin by the managed components; the plugin only holds it.
 */
public interface StatusHandlerDelegate {
}
