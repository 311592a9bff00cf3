// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap;

/**
 * An update found by an UpdateFinder and applied by the bootstrapper.
 */
public interface Update {
}
