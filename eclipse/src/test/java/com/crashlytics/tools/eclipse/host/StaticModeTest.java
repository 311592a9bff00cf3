/*
 * Checks what the plug-in does when the host runs it in static OSGi mode. Host installs the two
 * listed bundles without starting them, so any later state change comes from the plug-in. The
 * tests read bundle states, the platform log that HostApplication keeps, and UpdaterPlugin's
 * answers.
 */
package com.crashlytics.tools.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.crashlytics.tools.bootstrap.FileUpdate;
import com.crashlytics.tools.eclipse.updater.UpdaterPlugin;
import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * The plug-in started with crashlytics.no_osgi set, beside two bundles installed directly: one on
 * the start list, one not; the core bundle is not installed.
 */
@RunWith(Host.class)
@Host.Setup(staticMode = true, installed = {"com.crashlytics.tools.eclipse.app:1.0.0", "test.unlisted:1.0.0"})
public class StaticModeTest {

  // Returns 0 when no bundle has the name; 0 matches no OSGi bundle state, so a missing bundle
  // fails any state assertion.
  private int state(String symbolicName) {
    for (Bundle bundle : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
      if (bundle.getSymbolicName().equals(symbolicName)) {
        return bundle.getState();
      }
    }
    return 0;
  }

  @Test
  public void staticModeStartsTheListedBundlesDirectly() {
    // logged() returns null when no message matches, so a missing warning shows up as a
    // NullPointerException.
    assertEquals(IStatus.WARNING, HostApplication.logged("ENTERING STATIC OSGI MODE").getSeverity());
    // Host gives this bundle no start option, so ACTIVE means the plug-in started it.
    assertEquals(Bundle.ACTIVE, state("com.crashlytics.tools.eclipse.app"));
    // Host's resolveBundles resolved this bundle, and nothing started it.
    assertEquals(Bundle.RESOLVED, state("test.unlisted"));
    // No bootstrapper: its working folder was never made.
    assertFalse(new File(WorkbenchPlugin.getDefault().getStateLocation().toFile(), ".crashlytics_data").exists());
  }

  @Test
  public void staticModeRefusesUpdateChecks() throws Exception {
    AtomicInteger checks = new AtomicInteger();
    UpdaterPlugin.getDefault().startCheckingForUpdates(() -> {
      checks.incrementAndGet();
      return new FileUpdate(new File("update.zip"));
    }, 0);
    // Leaves half a second for any check thread to call the supplier, which a period of 0 would
    // otherwise allow.
    Thread.sleep(500);
    assertEquals(0, checks.get());
    assertEquals(IStatus.WARNING, HostApplication.logged("ignoring call to UpdaterPlugin#startCheckingForUpdates").getSeverity());
  }

  @Test
  public void managedPluginsVersionWithoutTheCoreBundle() {
    // With no core bundle, the version falls back to the empty version, 0.0.0.
    assertEquals(Version.emptyVersion, UpdaterPlugin.getDefault().getManagedPluginsVersion());
  }
}
