// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap.osgi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the zip archive of the bundles the bootstrapper loads.
 */
public interface BundleArchiveProvider {
  /**
   * The caller closes the returned stream.
   */
  InputStream getBundleArchive() throws IOException;
}
