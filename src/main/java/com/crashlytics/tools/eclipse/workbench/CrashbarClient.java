package com.crashlytics.tools.eclipse.workbench;

/**
 * Told each time the toolbar button is built, so it can drive the button through the control.
 */
public interface CrashbarClient {
  public void controlUpdated(CrashbarControl control);
}
