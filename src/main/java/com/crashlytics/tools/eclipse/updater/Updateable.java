package com.crashlytics.tools.eclipse.updater;

/** A "plugin" (in the generic sense) that can contain feature updates */
public interface Updateable {
  String getId();

  /**
   * Returning false vetoes the unload and makes requestUnload cancel earlier consents.
   */
  boolean requestUninstall();

  /**
   * Withdraws a consent given by requestUninstall.
   */
  void cancelUninstall();
}
