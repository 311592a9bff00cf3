// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap;

/**
 * Looks for an update each time the UpdateManager checks.
 */
public interface UpdateFinder {
  /**
   * Returns null when there is no update.
   */
  Update findUpdate() throws Exception;
}
