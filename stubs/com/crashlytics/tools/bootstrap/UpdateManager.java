// Stand-in for the unserved bootstrap library, written from its callers in the plug-in; it does the real work.
package com.crashlytics.tools.bootstrap;

import com.crashlytics.tools.bootstrap.osgi.OsgiBootstrapper;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for updates on a daemon timer and applies them through the bootstrapper.
 */
public class UpdateManager {

  private static final Logger LOG = LoggerFactory.getLogger(UpdateManager.class);

  private final OsgiBootstrapper _bootstrapper;
  private final UpdateFinder _finder;
  private Timer _timer;

  public UpdateManager(OsgiBootstrapper bootstrapper, UpdateFinder finder) {
    _bootstrapper = bootstrapper;
    _finder = finder;
  }

  /**
   * Runs the first check after delay and then one every interval, both in milliseconds.
   */
  public synchronized void startUpdater(long delay, long interval) {
    stopUpdater();
    _timer = new Timer("Update Manager", true);
    _timer.schedule(new TimerTask() {
      @Override
      public void run() {
        try {
          checkForUpdate();
        } catch (Exception e) {
          LOG.error("Update check failed", e);
        }
      }
    }, delay, interval);
  }

  public synchronized void stopUpdater() {
    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  /**
   * An update goes ahead only when every component agrees to be unloaded; a refusal leaves it for
   * the next check.
   */
  private void checkForUpdate() throws Exception {
    Update update = _finder.findUpdate();
    if (update == null || !_bootstrapper.requestUnload()) {
      return;
    }
    LOG.info("Applying update {}", update);
    try {
      _bootstrapper.updateBootstrapper(update);
    } catch (BootstrapException e) {
      _bootstrapper.cancelUnloadRequest();
      throw e;
    }
    _bootstrapper.unloadComponents();
    _bootstrapper.restartHostEnvironment();
  }
}
