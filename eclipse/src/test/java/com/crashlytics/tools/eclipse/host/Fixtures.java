/*
 * Builds test inputs: bundles() makes manifest-only bundle jars as byte arrays keyed by file name,
 * site() writes a minimal zipped p2 repository with one feature group, and zip() writes any
 * name-to-bytes map to a zip file. site() turns its two repository descriptors into bytes and
 * hands them to zip(). The map that bundles() returns can be zipped with zip() or written out file
 * by file.
 */
package com.crashlytics.tools.eclipse.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Test bundles, archives and p2 sites, made in temp folders.
 */
public class Fixtures {

  /**
   * Bundle jars with a manifest only, by file name, from "symbolic.name:version" specs.
   */
  public static Map<String, byte[]> bundles(String... specs) throws IOException {
    // A LinkedHashMap keeps the specs' order, so callers write or zip the jars in that order; two
    // specs with the same name and version give the same key, and the later one wins.
    Map<String, byte[]> jars = new LinkedHashMap<String, byte[]>();
    for (String spec : specs) {
      // Each spec needs a colon: "a.b:1.0.0" gives the parts ["a.b", "1.0.0"] and the key
      // "a.b_1.0.0.jar". A spec without a colon fails on parts[1], and any text after a second
      // colon is dropped.
      String[] parts = spec.split(":");
      Manifest manifest = new Manifest();
      Attributes attributes = manifest.getMainAttributes();
      attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      attributes.putValue("Bundle-ManifestVersion", "2");
      attributes.putValue("Bundle-SymbolicName", parts[0]);
      attributes.putValue("Bundle-Version", parts[1]);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Closing the stream at once leaves a jar that holds the manifest and no other entries.
      new JarOutputStream(bytes, manifest).close();
      jars.put(parts[0] + "_" + parts[1] + ".jar", bytes.toByteArray());
    }
    return jars;
  }

  /**
   * A zipped p2 site with one feature group, featureId + ".feature.group", and no artifacts. The
   * group requires the units named by "id:range" specs, which the site does not hold.
   */
  public static File site(File zip, String featureId, String... requires) throws IOException {
    String group = featureId + ".feature.group";
    // The size attribute is the number of specs, which matches the required elements appended
    // below; with no specs the element stays empty.
    StringBuilder required = new StringBuilder("<requires size='" + requires.length + "'>");
    for (String spec : requires) {
      String[] parts = spec.split(":");
      required.append("<required namespace='org.eclipse.equinox.p2.iu' name='" + parts[0] + "' range='" + parts[1] + "'/>");
    }
    Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    files.put("content.xml", ("<?xml version='1.0' encoding='UTF-8'?>\n<?metadataRepository version='1.1.0'?>\n"
        + "<repository name='site' type='org.eclipse.equinox.internal.p2.metadata.repository.LocalMetadataRepository' version='1'>"
        + "<units size='1'><unit id='" + group + "' version='1.0.0'>"
        + "<properties size='1'><property name='org.eclipse.equinox.p2.type.group' value='true'/></properties>"
        + "<provides size='1'><provided namespace='org.eclipse.equinox.p2.iu' name='" + group + "' version='1.0.0'/></provides>"
        + required + "</requires>"
        + "<touchpoint id='null' version='0.0.0'/></unit></units></repository>").getBytes("UTF-8"));
    // The artifact repository lists no artifacts, so the site offers metadata only.
    files.put("artifacts.xml", ("<?xml version='1.0' encoding='UTF-8'?>\n<?artifactRepository version='1.1.0'?>\n"
        + "<repository name='site' type='org.eclipse.equinox.p2.artifact.repository.simpleRepository' version='1'>"
        + "<artifacts size='0'/></repository>").getBytes("UTF-8"));
    return zip(zip, files);
  }

  public static File zip(File zip, Map<String, byte[]> files) throws IOException {
    // Makes any missing parent folders; a file already at the path is overwritten.
    zip.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(zip);
    // Closing the zip stream finishes the archive and closes the file stream under it, so the file
    // is complete when it is returned.
    try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
      for (Map.Entry<String, byte[]> file : files.entrySet()) {
        zipOut.putNextEntry(new ZipEntry(file.getKey()));
        zipOut.write(file.getValue());
      }
    }
    return zip;
  }
}
