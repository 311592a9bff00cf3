/*
 * Drives the plug-in's update path inside the host. The tests register Updateable stubs that
 * record each call, start or call update checks, and answer the restart dialog with keystrokes.
 * They then check the recorded calls, the platform log and the p2 profile that Host names. Each
 * test instance gets its own temp folder, which holds sites, the profile's install area and the
 * bootstrapper's work folder. The tests share one workbench and one p2 profile.
 */
package com.crashlytics.tools.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.crashlytics.tools.bootstrap.BootstrapException;
import com.crashlytics.tools.bootstrap.FileUpdate;
import com.crashlytics.tools.eclipse.updater.EclipseBootstrapper;
import com.crashlytics.tools.eclipse.updater.Updateable;
import com.crashlytics.tools.eclipse.updater.UpdaterPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Updates through the plug-in's bootstrapper and UpdaterPlugin, with zipped p2 sites made by the
 * test. The restart test runs last (name order): it ends the workbench.
 */
@RunWith(Host.class)
@Host.Setup
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdatesTest {

  /**
   * Fixtures.site adds the same ".feature.group" suffix, so a site made for FEATURE holds exactly
   * this unit.
   */
  private static final String FEATURE = "com.crashlytics.tools.eclipse";
  private static final String FEATURE_GROUP = FEATURE + ".feature.group";

  /**
   * The test class is loaded through the host bundle, so this is the host bundle's context inside
   * the framework.
   */
  private final BundleContext _context = FrameworkUtil.getBundle(getClass()).getBundleContext();
  /**
   * Updateable callbacks can run on the checker's threads, so the list must be safe to append to
   * while the test reads it.
   */
  private final List<String> _calls = new CopyOnWriteArrayList<String>();
  private final List<Updateable> _registered = new ArrayList<Updateable>();
  private final File _dir;

  /**
   * JUnit makes a new instance for each test method, so each test gets a new folder.
   */
  public UpdatesTest() throws Exception {
    _dir = Files.createTempDirectory("updates").toFile();
  }

  /**
   * Removes this test's stubs so the next test's update checks do not ask them.
   */
  @After
  public void unregister() {
    for (Updateable updateable : _registered) {
      UpdaterPlugin.getDefault().unregisterUpdateablePlugin(updateable);
    }
  }

  /**
   * Each stub records its requests and cancels in call order; consent is what requestUninstall
   * answers.
   */
  private void register(String id, boolean consent) {
    Updateable updateable = new Updateable() {
      @Override
      public String getId() {
        return id;
      }

      @Override
      public boolean requestUninstall() {
        _calls.add("request " + id);
        return consent;
      }

      @Override
      public void cancelUninstall() {
        _calls.add("cancel " + id);
      }
    };
    _registered.add(updateable);
    UpdaterPlugin.getDefault().registerUpdateablePlugin(updateable);
  }

  /**
   * Replaces the profile that the framework's p2 names as its own with an empty one, and returns
   * whether it holds the feature group afterwards when asked again.
   */
  private boolean profileHoldsFeature(boolean reset) throws Exception {
    // The agent is created by this method and stopped in the finally block, so each call reads the
    // profile registry afresh.
    IProvisioningAgent agent = _context.getService(_context.getServiceReference(IProvisioningAgentProvider.class)).createAgent(null);
    try {
      IProfileRegistry registry = agent.getService(IProfileRegistry.class);
      // Reset puts an empty profile under the same name, with its install folder and cache in this
      // test's folder, so the feature group is absent before an update.
      if (reset) {
        if (registry.getProfile(Host.PROFILE) != null) {
          registry.removeProfile(Host.PROFILE);
        }
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(IProfile.PROP_INSTALL_FOLDER, _dir.getPath());
        properties.put(IProfile.PROP_CACHE, _dir.getPath());
        registry.addProfile(Host.PROFILE, properties);
      }
      return !registry.getProfile(Host.PROFILE).query(QueryUtil.createIUQuery(FEATURE_GROUP), null).isEmpty();
    } finally {
      agent.stop();
    }
  }

  private EclipseBootstrapper bootstrapper() throws Exception {
    return new EclipseBootstrapper(_context, new File(_dir, "work"), () -> null);
  }

  /**
   * The stubs are asked in registration order. The veto stops the round, only "first", which
   * consented earlier, is cancelled, and "last" is never asked.
   */
  @Test
  public void requestUnloadVetoCancelsTheEarlierConsentsOnly() throws Exception {
    register("first", true);
    register("veto", false);
    register("last", true);
    CountDownLatch found = new CountDownLatch(1);
    // A period of 0 is passed; the latch only shows that the supplier was called at least once.
    UpdaterPlugin.getDefault().startCheckingForUpdates(() -> {
      found.countDown();
      return new FileUpdate(Fixtures.site(new File(_dir, "site.zip"), FEATURE));
    }, 0);
    assertTrue(found.await(30, TimeUnit.SECONDS));
    // Waits up to 10 seconds for the three expected calls.
    for (long end = System.currentTimeMillis() + 10000; _calls.size() < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
    }
    UpdaterPlugin.getDefault().stopCheckingForUpdates();
    assertEquals("[request first, request veto, cancel first]", _calls.toString());
    // The veto ends the round before any feature update result is logged.
    assertNull(HostApplication.logged("Feature update result"));
  }

  @Test
  public void restartAnsweredCancelKeepsTheWorkbench() throws Exception {
    // restartHostEnvironment waits for the dialog answer, so it runs on its own thread while this
    // thread presses the keys.
    Thread restart = new Thread(() -> {
      try {
        bootstrapper().restartHostEnvironment();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    restart.start();
    HostApplication.answerDialog("Escape");
    restart.join(30000);
    assertNotNull(HostApplication.logged("Restart canceled by user"));
    assertTrue(PlatformUI.isWorkbenchRunning());
  }

  @Test
  public void updateFailuresEndInBootstrapException() throws Exception {
    // Starts from an empty profile, so each update below has nothing installed to build on.
    profileHoldsFeature(true);
    try {
      // This site holds only "other.feature.group", so the update cannot find FEATURE_GROUP.
      bootstrapper().updateBootstrapper(new FileUpdate(Fixtures.site(new File(_dir, "other.zip"), "other.feature")));
      fail();
    } catch (BootstrapException e) {
      assertTrue(e.getMessage().contains("No IU for id " + FEATURE_GROUP));
    }
    try {
      // No file exists at this path; the failure to open it becomes the exception's cause.
      bootstrapper().updateBootstrapper(new FileUpdate(new File(_dir, "missing.zip")));
      fail();
    } catch (BootstrapException e) {
      assertTrue(e.getCause() instanceof FileNotFoundException);
    }
    try {
      // The group requires an exact core version that the site does not hold, so p2 reports an
      // error status and no exception is chained.
      bootstrapper().updateBootstrapper(new FileUpdate(Fixtures.site(new File(_dir, "unresolvable.zip"), FEATURE,
          "com.crashlytics.tools.eclipse.core:[4.2.0,4.2.0]")));
      fail();
    } catch (BootstrapException e) {
      assertNull(e.getCause());
      assertTrue(e.getMessage().contains("Status ERROR: org.eclipse.equinox.p2.operations"));
    }
  }

  @Test
  public void workbenchRestartsAfterAFoundUpdate() throws Exception {
    // Empties the profile first, so a true result at the end comes from this update.
    profileHoldsFeature(true);
    register("component", true);
    UpdaterPlugin.getDefault().startCheckingForUpdates(
        () -> new FileUpdate(Fixtures.site(new File(_dir, "site.zip"), FEATURE)), 0);
    // The keys Tab then Return go to the restart dialog.
    HostApplication.answerDialog("Tab Return");
    // The workbench sets result when it ends; the loop waits up to 30 seconds for that.
    for (long end = System.currentTimeMillis() + 30000; HostApplication.result == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
    assertEquals(Integer.valueOf(PlatformUI.RETURN_RESTART), HostApplication.result);
    assertEquals("[request component]", _calls.toString());
    assertNotNull(HostApplication.logged("Restart accepted"));
    // Asked without a reset, the profile now holds the feature group that the update installed.
    assertTrue(profileHoldsFeature(false));
  }
}
