// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap;

import java.io.File;

/**
 * An update held in a local file.
 */
public class FileUpdate implements Update {

  private final File _updateFile;

  public FileUpdate(File updateFile) {
    _updateFile = updateFile;
  }

  public File getUpdateFile() {
    return _updateFile;
  }

  @Override
  public String toString() {
    return "FileUpdate[" + _updateFile + "]";
  }
}
