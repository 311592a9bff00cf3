/*
 * Runs the Crashlytics updater: it starts the managed Crashlytics bundles and schedules periodic
 * update checks. start records the bundle context and chooses a mode from a system property. It
 * then starts a background thread that waits for the workbench, removes legacy directories, and
 * either builds an EclipseBootstrapper to load the components (dynamic mode) or starts the listed
 * bundles directly (static mode). Update checks and unloading use the bootstrapper and run only in
 * dynamic mode. Components register as Updateable so the bootstrapper can ask them to agree to an
 * unload.
 */
package com.crashlytics.tools.eclipse.updater;

import com.crashlytics.tools.bootstrap.UpdateFinder;
import com.crashlytics.tools.bootstrap.UpdateManager;
import com.crashlytics.tools.bootstrap.osgi.BootstrapperFileUtils;
import com.crashlytics.tools.bootstrap.osgi.BundleArchiveProvider;
import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class UpdaterPlugin {

  static final String INSTALLED_FEATURE_ID = "com.crashlytics.tools.eclipse";
  public static final String PLUGIN_ID = "com.crashlytics.tools.eclipse.updater";
  private static final String CORE_PLUGIN_ID = "com.crashlytics.tools.eclipse.core";

  /**
   * 60 × 60 × 1000 = 3,600,000 ms between update checks after the initial delay.
   */
  private static final int WORKER_INTERVAL = 60 * 60 * 1000; // once per hour


  /**
   * Set in start; getDefault returns null until then.
   */
  private static UpdaterPlugin instance;

  /**
   * Filled by registerUpdateablePlugin and read by EclipseBootstrapper when it asks components to
   * unload.
   */
  private final List<Updateable> _watchedPlugins = new LinkedList<Updateable>();

  private EclipseBootstrapper _bootstrapper;
  private UpdateManager _updateManager;
  private File _workingDir;
  private IPath _stateLocation;
  private BundleContext _context;
  private boolean _dynamicOSGi;

  public static UpdaterPlugin getDefault() {
    return instance;
  }

  public void start(final BundleContext context, final IPath stateLocation,
      final Version version, final BundleArchiveProvider bundleArchiveProvider) throws Exception {
    instance = this;
    this._context = context;
    this._stateLocation = stateLocation;
    WorkbenchPlugin.log("--- Crashlytics Updater Plugin is starting ---");
    
    // Any value for the property, even an empty one, switches to static mode.
    _dynamicOSGi = System.getProperty("crashlytics.no_osgi") == null;
    if (!_dynamicOSGi) {
        WorkbenchPlugin.log(IStatus.WARNING, "ENTERING STATIC OSGI MODE", null);
    }

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Polls every 250 ms. An interrupt ends the thread without loading any bundles.
        while (!PlatformUI.isWorkbenchRunning()) {
          try {
            Thread.sleep(250);
          } catch (InterruptedException e) {
            return;
          }
        }

        _workingDir = new File(stateLocation.toFile(), ".crashlytics_data");
        IScopeContext scope = ConfigurationScope.INSTANCE;
        WorkbenchPlugin.log("Starting " + PLUGIN_ID + '(' + version.toString() + ") "
            + "with location: " + scope.getLocation() + "\n\t Managed plugins version: "
            + getManagedPluginsVersion());
        
        // Runs before the bootstrapper loads anything, so the old directories are gone first.
        legacyCleanup();
        
        try {
          if (_dynamicOSGi) {
            _bootstrapper = new EclipseBootstrapper(context, _workingDir, bundleArchiveProvider);
            _bootstrapper.loadComponents();
          } else {
            // Static mode creates no bootstrapper, so stop has nothing to unload and update checks
            // are refused.
            HashSet<String> startBundles = new HashSet<String>(Arrays.asList(EclipseBootstrapper.START_BUNDLES_ARRAY));
            for (Bundle b: context.getBundles()) {
                if (startBundles.contains(b.getSymbolicName())) {
                    b.start();
                }
            }
          }
        } catch (Exception e) {
          // Logged rather than rethrown because this runs on the background thread, where no
          // caller could handle it.
          WorkbenchPlugin.log(IStatus.ERROR, "Exception while loading Crashlytics OSGi bundles.", e);
        }
      }
    }, "Crashlytics Bootstrapper").start();
  }

  public synchronized void stop(BundleContext context) throws Exception {
    // Update checks stop before components are unloaded, so no scheduled update acts on bundles
    // being torn down.
    stopCheckingForUpdates();

    if (_bootstrapper != null) {
      _bootstrapper.unloadComponents();
      _bootstrapper = null;
    }
  }

  public synchronized void startCheckingForUpdates(UpdateFinder downloader, long delay) {
    // Stopping any existing manager first keeps at most one updater running per plugin.
    stopCheckingForUpdates();

    if (_dynamicOSGi) {
      // _bootstrapper is assigned by the background thread from start, so the manager gets
      // whatever value that field holds at the time of this call.
      _updateManager = new UpdateManager(_bootstrapper, downloader);
      _updateManager.startUpdater(delay, WORKER_INTERVAL);
    } else {
      WorkbenchPlugin.log(IStatus.WARNING, "Static OSGi Mode enabled, ignoring call to UpdaterPlugin#startCheckingForUpdates", null);
    }
  }

  public synchronized void stopCheckingForUpdates() {
    if (_updateManager != null) {
      _updateManager.stopUpdater();
      _updateManager = null;
    }
  }

  public void registerUpdateablePlugin(Updateable plugin) {
    _watchedPlugins.add(plugin);
  }

  public void unregisterUpdateablePlugin(Updateable plugin) {
    _watchedPlugins.remove(plugin);
  }

  List<Updateable> getWatchedPlugins() {
      // A read-only view; later registrations still show through it.
      return Collections.unmodifiableList(_watchedPlugins);
  }

  public Version getManagedPluginsVersion() {
    // Stays 0.0.0 when no bundle with the core plugin's symbolic name is installed.
    Version version = new Version(0, 0, 0);
    for (Bundle b: _context.getBundles()) {
    	if (b.getSymbolicName().equals(CORE_PLUGIN_ID)) {
    		version = b.getVersion();
    		break;
    	}
    }
	return version;
  }
  public Version getFeatureVersion() {
      String versionString = null;
      IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
      // Takes the first matching bundle group across all providers; the outer check ends the
      // provider loop once the inner loop has found one.
      for (IBundleGroupProvider provider : providers) {
          for (IBundleGroup group : provider.getBundleGroups()) {
              if (group.getIdentifier().equals(INSTALLED_FEATURE_ID)) {
                  versionString = group.getVersion();
                  break;
              }
          }
          if (versionString != null) {
              break;
          }
      }
      if (versionString == null) {
          WorkbenchPlugin.log(IStatus.WARNING,
                  "Feature " + INSTALLED_FEATURE_ID + " version not found.",
                  null);
          // The fallback still parses to version 0.0.0, so callers always get a Version.
          versionString = "0.0.0.00xUnknownVersion";
      }
      return Version.parseVersion(versionString);
  }
  
  private void legacyCleanup() {
	  // File.delete removes a directory only when it is empty, so each directory is cleaned before
	  // it is deleted.
	  File managedPluginsDir = new File(_stateLocation.toFile(), ".managedPlugins");
	  if (managedPluginsDir.exists()) {
		  BootstrapperFileUtils.cleanDirectory(managedPluginsDir);
		  managedPluginsDir.delete();
	  }
	  
      File crashlyticsDropins = new File(Platform.getInstallLocation().getURL().getFile(), "dropins" + File.separator + "com.crashlytics" + File.separator);
      if (crashlyticsDropins.exists()) {
          WorkbenchPlugin.log("Removing legacy crashlytics-specific dropins directory: " + crashlyticsDropins);
          BootstrapperFileUtils.cleanDirectory(crashlyticsDropins);
          crashlyticsDropins.delete();
      }
  }
}
