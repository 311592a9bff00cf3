// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap.osgi;

import com.crashlytics.tools.bootstrap.BootstrapException;
import com.crashlytics.tools.bootstrap.Update;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs the bundles of an archive into the running framework and unloads them again. The host
 * supplies how updates are applied and how the host restarts.
 */
public abstract class OsgiBootstrapper {

  private static final Logger LOG = LoggerFactory.getLogger(OsgiBootstrapper.class);

  private final BundleContext _context;
  private final File _workingDir;
  private final BundleArchiveProvider _bundleArchiveProvider;
  private final Collection<String> _startBundles;
  private final List<Bundle> _installed = new LinkedList<Bundle>();

  protected OsgiBootstrapper(BundleContext context, File workingDir,
      BundleArchiveProvider bundleArchiveProvider, Collection<String> startBundles) throws IOException {
    _context = context;
    _workingDir = workingDir;
    _bundleArchiveProvider = bundleArchiveProvider;
    _startBundles = startBundles;
    BootstrapperFileUtils.verifyDirectory(workingDir);
  }

  /**
   * Clears the working folder, unpacks the archive into it, installs every bundle jar found there
   * and starts those named in the start list.
   */
  public synchronized void loadComponents() throws IOException, BundleException {
    BootstrapperFileUtils.cleanDirectory(_workingDir);
    BootstrapperFileUtils.unzip(_bundleArchiveProvider.getBundleArchive(), _workingDir, true);
    File[] jars = _workingDir.listFiles((dir, name) -> name.endsWith(".jar"));
    for (File jar : jars) {
      Bundle bundle = _context.installBundle(jar.toURI().toString());
      _installed.add(bundle);
      LOG.info("Installed {} {}", bundle.getSymbolicName(), bundle.getVersion());
    }
    for (Bundle bundle : _installed) {
      if (_startBundles.contains(bundle.getSymbolicName())) {
        bundle.start();
      }
    }
    LOG.info("Loaded {} component bundles into {}", jars.length, _workingDir);
  }

  /**
   * Stops and uninstalls the bundles that loadComponents installed.
   */
  public synchronized void unloadComponents() throws BundleException {
    for (Bundle bundle : _installed) {
      bundle.stop();
      bundle.uninstall();
      LOG.info("Uninstalled {}", bundle.getSymbolicName());
    }
    _installed.clear();
  }

  public BundleContext getBundleContext() {
    return _context;
  }

  public abstract void updateBootstrapper(Update update) throws BootstrapException;

  public abstract void restartHostEnvironment();

  public abstract boolean requestUnload();

  public abstract void cancelUnloadRequest();
}
