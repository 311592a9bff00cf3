// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap.osgi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the bootstrapper's working folders.
 */
public final class BootstrapperFileUtils {

  private BootstrapperFileUtils() {
  }

  /**
   * Makes the folder when it is missing.
   */
  public static void verifyDirectory(File dir) throws IOException {
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Could not create directory " + dir);
    }
  }

  /**
   * Deletes everything inside the folder, sub-folders too, and keeps the folder itself.
   */
  public static void cleanDirectory(File dir) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        cleanDirectory(file);
      }
      file.delete();
    }
  }

  /**
   * Unpacks the archive into destDir and closes the stream. With flatten every file lands
   * directly in destDir; without it the archive's folders are kept.
   */
  public static void unzip(InputStream in, File destDir, boolean flatten) throws IOException {
    ZipInputStream zip = new ZipInputStream(in);
    try {
      byte[] buffer = new byte[8192];
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        if (entry.isDirectory()) {
          continue;
        }
        File file = flatten ? new File(destDir, new File(entry.getName()).getName())
            : new File(destDir, entry.getName());
        verifyDirectory(file.getParentFile());
        OutputStream out = new FileOutputStream(file);
        try {
          for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
            out.write(buffer, 0, n);
          }
        } finally {
          out.close();
        }
      }
    } finally {
      zip.close();
    }
  }
}
