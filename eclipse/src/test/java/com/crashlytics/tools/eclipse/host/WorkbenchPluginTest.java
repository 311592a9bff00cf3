/*
 * Runs inside a workbench started by the Host runner with two managed bundles, and checks the
 * workbench plug-in from outside. It covers the admin view's content and its delegate, the
 * crashbar button driven through the plug-in's control and client, the versions the updater
 * plug-in reports, SLF4J output reaching the plug-in log, and the managed bundles being installed
 * at start and removed at stop. The tests share one running workbench and plug-in, so a test that
 * changes shared state, such as the admin view delegate, must put it back.
 */
package com.crashlytics.tools.eclipse.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.crashlytics.tools.eclipse.updater.UpdaterPlugin;
import com.crashlytics.tools.eclipse.workbench.CrashbarControl;
import com.crashlytics.tools.eclipse.workbench.ViewDelegate;
import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;
import com.crashlytics.tools.eclipse.workbench.contributions.AdminView;
import com.crashlytics.tools.eclipse.workbench.contributions.CrashbarContribution;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-in started by the workbench with a managed archive of two bundles, one of them on the
 * start list. The stop test runs last (name order).
 */
@RunWith(Host.class)
@Host.Setup(managed = {"com.crashlytics.tools.eclipse.core:1.2.3", "test.unlisted:1.0.0"})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkbenchPluginTest {

  // Context of the test's own bundle; bundle() uses it to look up the bundles installed in the
  // host.
  private final BundleContext _context = FrameworkUtil.getBundle(getClass()).getBundleContext();

  // Scans every installed bundle and returns null when no symbolic name matches, which the stop
  // test relies on to show a bundle is gone.
  private Bundle bundle(String symbolicName) {
    for (Bundle bundle : _context.getBundles()) {
      if (bundle.getSymbolicName().equals(symbolicName)) {
        return bundle;
      }
    }
    return null;
  }

  @Test
  public void adminViewShowsTheDelegateElseTheVersionLabel() throws Exception {
    IWorkbenchPage page = HostApplication.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
    HostApplication.showAdminView();
    assertTrue(HostApplication.ui(() -> HostApplication.texts(page.getWorkbenchWindow().getShell()))
        .contains("Workbench Plugin v1.0.0\n"));

    // The delegate draws one label holding the owning view's title, which is "Admin" as the later
    // assertion expects.
    WorkbenchPlugin.getDefault().setAdminViewDelegate(new ViewDelegate() {
      @Override
      public void createPartControl(Composite parent, ViewPart owner) {
        new Label(parent, SWT.NONE).setText("drawn by the delegate for " + owner.getTitle());
      }

      @Override
      public void setFocus() {
      }
    });
    try {
      // The view is hidden and shown again so its content is built anew while the delegate is set.
      HostApplication.ui(() -> {
        page.hideView(page.findView(AdminView.ID));
        return page.showView(AdminView.ID);
      });
      String texts = HostApplication.ui(() -> HostApplication.texts(page.getWorkbenchWindow().getShell()));
      assertTrue(texts.contains("drawn by the delegate for Admin\n"));
      // With a delegate set, the version label is not drawn at all.
      assertFalse(texts.contains("Workbench Plugin v"));
    } finally {
      // Put back in finally so later tests see the default admin view even when an assertion
      // fails.
      WorkbenchPlugin.getDefault().setAdminViewDelegate(null);
    }
  }

  @Test
  public void crashbarButtonIsDrivenThroughThePluginsControl() throws Exception {
    CrashbarControl control = WorkbenchPlugin.getDefault().getCrashbarControl();
    Label button = (Label) control.getControl();
    assertEquals(CrashbarContribution.DEFAULT_BUTTON_TOOLTIP, HostApplication.ui(button::getToolTipText));
    assertSame(CrashbarContribution.IMG_BUTTON_DISABLED, HostApplication.ui(button::getImage));
    // The disabled image is 16 pixels wide.
    assertEquals(16, CrashbarContribution.IMG_BUTTON_DISABLED.getBounds().width);

    // Calls made before any button is built are dropped.
    CrashbarControl unbuilt = new WorkbenchPlugin().getCrashbarControl();
    unbuilt.setToolTipText("dropped");
    assertNull(unbuilt.getControl());

    // A client set on the plug-in is told when the button is built again.
    CrashbarControl[] told = new CrashbarControl[1];
    // A one-element array lets the lambda hand the control out, since a lambda cannot assign a
    // local variable.
    WorkbenchPlugin.getDefault().setCrashbarClient(c -> told[0] = c);
    Label rebuilt = HostApplication.ui(() -> {
      CrashbarContribution contribution = new CrashbarContribution();
      // Filling a new contribution builds a second button; the plug-in keeps the same control
      // object, points it at the new label and passes that control to the client.
      contribution.fill(new ToolBar(button.getShell(), SWT.NONE), 0);
      return contribution.getToolbarButton();
    });
    assertSame(control, told[0]);
    assertSame(rebuilt, control.getControl());

    MouseListener listener = new MouseAdapter() {
    };
    Image image = new Image(Display.getDefault(), 16, 16);
    HostApplication.ui(() -> {
      control.setIcon(image);
      assertSame(image, rebuilt.getImage());
      // A null icon brings back the disabled image rather than leaving the label without one.
      control.setIcon(null);
      assertSame(CrashbarContribution.IMG_BUTTON_DISABLED, rebuilt.getImage());
      control.setToolTipText("Signed in");
      assertEquals("Signed in", rebuilt.getToolTipText());
      control.addMouseListener(listener);
      // Adding the listener registers it for MouseDown, and removing it takes the count back to
      // zero.
      assertEquals(1, rebuilt.getListeners(SWT.MouseDown).length);
      control.removeMouseListener(listener);
      assertEquals(0, rebuilt.getListeners(SWT.MouseDown).length);

      // Calls on a disposed button are dropped.
      rebuilt.getParent().dispose();
      control.setIcon(image);
      control.setToolTipText("dropped");
      control.addMouseListener(listener);
      control.removeMouseListener(listener);
      assertTrue(control.getControl().isDisposed());
      image.dispose();
      return null;
    });
  }

  @Test
  public void featureAndManagedPluginsVersions() {
    // 1.2.3 is the version given to the core bundle in the Setup annotation.
    assertEquals(new Version(1, 2, 3), UpdaterPlugin.getDefault().getManagedPluginsVersion());
    // No such feature is installed in the host, so the fallback version is reported and a warning
    // is logged.
    assertEquals(Version.parseVersion("0.0.0.00xUnknownVersion"), UpdaterPlugin.getDefault().getFeatureVersion());
    assertEquals(IStatus.WARNING, HostApplication.logged("Feature com.crashlytics.tools.eclipse version not found.").getSeverity());
  }

  @Test
  public void slf4jLoggerWritesToThePluginLog() {
    Logger logger = LoggerFactory.getLogger("test");
    IOException failure = new IOException("disk full");
    logger.debug("not logged");
    logger.info("plain info");
    logger.warn("{} of {} checks failed", 2, 5);
    logger.error("update failed", failure);

    // Debug output is dropped, while info, warn and error are recorded with matching severities.
    assertNull(HostApplication.logged("not logged"));
    IStatus info = HostApplication.logged("plain info");
    assertEquals(IStatus.INFO, info.getSeverity());
    assertEquals(WorkbenchPlugin.PLUGIN_ID, info.getPlugin());
    assertEquals(IStatus.WARNING, HostApplication.logged("2 of 5 checks failed").getSeverity());
    IStatus error = HostApplication.logged("update failed");
    assertEquals(IStatus.ERROR, error.getSeverity());
    // The exception passed to error is kept on the status itself.
    assertSame(failure, error.getException());
  }

  @Test
  public void startLoadsTheManagedComponents() {
    // The core bundle is on the start list, so it is started; the other managed bundle is only
    // installed.
    assertEquals(Bundle.ACTIVE, bundle("com.crashlytics.tools.eclipse.core").getState());
    assertEquals(Bundle.INSTALLED, bundle("test.unlisted").getState());
    File stateLocation = WorkbenchPlugin.getDefault().getStateLocation().toFile();
    // The unlisted bundle's jar sits in the state location as symbolicName_version.jar, and no
    // .managedPlugins file is left there.
    assertTrue(new File(stateLocation, ".crashlytics_data/test.unlisted_1.0.0.jar").isFile());
    assertFalse(new File(stateLocation, ".managedPlugins").exists());
  }

  @Test
  public void stopUnloadsTheManagedComponents() throws Exception {
    // Stopping the workbench plug-in's bundle uninstalls both managed bundles, so neither can be
    // found afterwards.
    FrameworkUtil.getBundle(WorkbenchPlugin.class).stop();
    assertNull(bundle("com.crashlytics.tools.eclipse.core"));
    assertNull(bundle("test.unlisted"));
  }
}
