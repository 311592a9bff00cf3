package com.crashlytics.tools.eclipse.host;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Jar;

/**
 * The plug-in's host: an embedded Equinox framework holding the bundles of the plug-in's Maven
 * closure, the plug-in (target/classes) and the host bundle (target/test-classes), which runs an
 * empty workbench as an Equinox application. As a JUnit runner it starts the host and runs the
 * test class as the host bundle loads it; main() is the start command.
 */
public class Host extends Runner {

  static final String PLUGIN_ID = "com.crashlytics.tools.eclipse.workbench";
  static final String HOST_ID = "com.crashlytics.tools.eclipse.host";
  static final String PROFILE = "HostProfile";
  static final List<String> EAGER = Arrays.asList("org.eclipse.core.runtime", "org.eclipse.equinox.p2.core",
      "org.eclipse.equinox.p2.engine", "org.eclipse.equinox.p2.metadata.repository",
      "org.eclipse.equinox.p2.artifact.repository", "org.eclipse.equinox.p2.repository",
      "org.eclipse.equinox.p2.director");

  /**
   * How the runner sets up the host for a test class: bundles (symbolic name, version pairs) put
   * in the plug-in's managed archive or installed directly, and static OSGi mode.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Setup {
    String[] managed() default {};
    String[] installed() default {};
    boolean staticMode() default false;
  }

  static final File TARGET = new File(URI.create(Host.class.getProtectionDomain().getCodeSource().getLocation().toString())).getParentFile();

  private final Class<?> _testClass;
  private Framework _framework;
  private Bundle _hostBundle;

  public Host(Class<?> testClass) {
    _testClass = testClass;
  }

  @Override
  public Description getDescription() {
    try {
      return new BlockJUnit4ClassRunner(_testClass).getDescription();
    } catch (Exception e) {
      return Description.createSuiteDescription(_testClass);
    }
  }

  @Override
  public void run(RunNotifier notifier) {
    Setup setup = _testClass.getAnnotation(Setup.class);
    try {
      start(setup.managed(), setup.installed(), setup.staticMode());
      new BlockJUnit4ClassRunner(_hostBundle.loadClass(_testClass.getName())).run(notifier);
    } catch (Throwable t) {
      notifier.fireTestFailure(new Failure(getDescription(), t));
    } finally {
      stop();
    }
  }

  /**
   * Starts the start command's host: the plug-in as built, its log and view shown, then closed.
   */
  public static void main(String[] args) throws Throwable {
    Host host = new Host(null);
    try {
      host.start(new String[0], new String[0], false);
      host._hostBundle.loadClass(HOST_ID + ".HostApplication").getMethod("tour").invoke(null);
    } finally {
      host.stop();
    }
    System.exit(0);
  }

  /**
   * Returns once the workbench runs and the plug-in's start thread has loaded its components.
   */
  void start(String[] managed, String[] installed, boolean staticMode) throws Exception {
    File dir = Files.createTempDirectory(TARGET.toPath(), "host").toFile();
    File plugin = new File(TARGET, "classes");
    if (managed.length > 0) {
      plugin = new File(dir, "plugin");
      copy(new File(TARGET, "classes"), plugin);
      Fixtures.zip(new File(plugin, "resources/defaultManagedPlugins/com.crashlytics.tools.eclipse.managed.zip"),
          Fixtures.bundles(managed));
    }
    // The legacy folder that the plug-in removes on start.
    new File(dir, "instance/.metadata/.plugins/" + PLUGIN_ID + "/.managedPlugins/old").mkdirs();
    // The host has no desktop session to join.
    System.setProperty("org.eclipse.swt.internal.SessionManagerDBus.disable", "true");
    if (staticMode) {
      System.setProperty("crashlytics.no_osgi", "true");
    }
    Map<String, String> config = new HashMap<String, String>();
    config.put("org.osgi.framework.storage", new File(dir, "configuration").getPath());
    config.put("osgi.instance.area", new File(dir, "instance").toURI().toString());
    config.put("osgi.install.area", new File(dir, "install").toURI().toString());
    config.put("osgi.compatibility.bootdelegation", "true");
    config.put("osgi.parentClassloader", "fwk");
    config.put("org.osgi.framework.bootdelegation", "org.junit,org.junit.*,org.hamcrest,org.hamcrest.*,junit.*");
    config.put("eclipse.p2.data.area", new File(dir, "p2").toURI().toString());
    config.put("eclipse.p2.profile", PROFILE);
    config.put("eclipse.application.launchDefault", "false");
    config.put("eclipse.application.registerDescriptors", "true");
    _framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
    _framework.start();
    BundleContext context = _framework.getBundleContext();

    // Bundle -> start option (null: not started): the closure by its activation policy, with the
    // runtime and p2 started eagerly as Eclipse's configuration does.
    Map<Bundle, Integer> bundles = new LinkedHashMap<Bundle, Integer>();
    for (String path : new String(Files.readAllBytes(new File(TARGET, "host-classpath.txt").toPath())).trim().split(File.pathSeparator)) {
      File jar = new File(path);
      if (!jar.getName().startsWith("org.eclipse.osgi-")) {
        try (JarFile jarFile = new JarFile(jar)) {
          Manifest manifest = jarFile.getManifest();
          if (manifest == null || manifest.getMainAttributes().getValue("Bundle-SymbolicName") == null) {
            jar = wrap(jar, new File(dir, "wrapped"));
          }
        }
        Bundle bundle = context.installBundle("reference:" + jar.toURI());
        boolean start = bundle.getHeaders().get("Fragment-Host") == null
            && !bundle.getSymbolicName().equals("org.eclipse.equinox.simpleconfigurator");
        bundles.put(bundle, !start ? null : EAGER.contains(bundle.getSymbolicName()) ? 0 : Bundle.START_ACTIVATION_POLICY);
      }
    }
    File store = new File(dir, "installed");
    store.mkdirs();
    for (Map.Entry<String, byte[]> entry : Fixtures.bundles(installed).entrySet()) {
      File jar = new File(store, entry.getKey());
      Files.write(jar.toPath(), entry.getValue());
      bundles.put(context.installBundle(jar.toURI().toString()), null);
    }
    bundles.put(context.installBundle("reference:" + plugin.toURI()), Bundle.START_ACTIVATION_POLICY);
    _hostBundle = context.installBundle("reference:" + new File(TARGET, "test-classes").toURI());
    bundles.put(_hostBundle, 0);
    _framework.adapt(FrameworkWiring.class).resolveBundles(null);
    for (Map.Entry<Bundle, Integer> entry : bundles.entrySet()) {
      try {
        if (entry.getValue() != null) {
          entry.getKey().start(entry.getValue());
        }
      } catch (BundleException e) {
        System.err.println(e.getMessage());
      }
    }

    // The host bundle's application runs the workbench on a thread of its own.
    Bundle app = null;
    for (Bundle b : context.getBundles()) {
      if ("org.eclipse.equinox.app".equals(b.getSymbolicName())) {
        app = b;
      }
    }
    Class<?> descriptorClass = app.loadClass("org.osgi.service.application.ApplicationDescriptor");
    ServiceReference<?>[] refs = null;
    for (long end = System.currentTimeMillis() + 30000; refs == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
      refs = context.getAllServiceReferences(descriptorClass.getName(), "(service.pid=" + HOST_ID + ".app)");
    }
    descriptorClass.getMethod("launch", Map.class).invoke(context.getService(refs[0]), new HashMap<String, Object>());

    Bundle pluginBundle = context.getBundle("reference:" + plugin.toURI());
    for (long end = System.currentTimeMillis() + 60000; pluginBundle.getState() != Bundle.ACTIVE; Thread.sleep(100)) {
      if (System.currentTimeMillis() > end) {
        throw new IllegalStateException("The plug-in did not start");
      }
    }
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("Crashlytics Bootstrapper")) {
        thread.join(120000);
      }
    }
  }

  void stop() {
    try {
      if (_hostBundle != null) {
        _hostBundle.loadClass(HOST_ID + ".HostApplication").getMethod("close").invoke(null);
      }
      if (_framework != null) {
        _framework.stop();
        _framework.waitForStop(30000);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Makes a bundle of a plain jar, exporting all its packages at the jar's version. The CSS
   * bundles require batik by bundle name and import the SAC packages at 1.3.0.
   */
  private static File wrap(File file, File dir) throws Exception {
    String name = file.getParentFile().getParentFile().getName();
    String version = file.getParentFile().getName();
    if (name.equals("xml-apis-ext")) {
      name = "org.w3c.css.sac";
      version = "1.3.0";
    } else if (name.startsWith("batik")) {
      name = "org.apache." + name;
    }
    version = version.replaceAll("[^0-9.]", "");
    dir.mkdirs();
    File out = new File(dir, file.getName());
    try (Analyzer analyzer = new Analyzer(); Jar jar = new Jar(file)) {
      analyzer.setJar(jar);
      analyzer.setBundleSymbolicName(name.replace('-', '.'));
      analyzer.setBundleVersion(version);
      analyzer.setExportPackage("*;version=" + version);
      analyzer.setImportPackage("*;resolution:=optional");
      jar.setManifest(analyzer.calcManifest());
      jar.write(out);
    }
    return out;
  }

  private static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      for (File child : from.listFiles()) {
        copy(child, new File(to, child.getName()));
      }
    } else {
      Files.copy(from.toPath(), to.toPath());
    }
  }
}
