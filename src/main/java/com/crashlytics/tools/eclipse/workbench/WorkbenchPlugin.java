package com.crashlytics.tools.eclipse.workbench;

import com.crashlytics.tools.bootstrap.osgi.BundleArchiveProvider;
import com.crashlytics.tools.eclipse.updater.UpdaterPlugin;
import com.crashlytics.tools.eclipse.workbench.contributions.CrashbarContribution;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.impl.EclipseLogger;

@SuppressWarnings("restriction")
public class WorkbenchPlugin extends AbstractUIPlugin implements IStartup {

  /**
   * Resolved relative to this bundle's root when the managed plugin archive is opened.
   */
  static private final String DEFAULT_MANAGED_PLUGIN_ARCHIVE = "resources/defaultManagedPlugins/com.crashlytics.tools.eclipse.managed.zip";
  public final static String PLUGIN_ID = "com.crashlytics.tools.eclipse.workbench"; // NON-NLS-1$

  /**
   * Set in start() and cleared in stop(), so getDefault() returns null outside that window.
   */
  private static WorkbenchPlugin plugin;

  private ExportWizardFactoryDelegate _exportWizFactoryDelegate;
  private StatusHandlerDelegate _statusHandlerDelegate;
  private CrashbarContribution _crashbarContribution;
  private CrashbarClient _crashbarClient;
  private ViewDelegate _adminViewDelegate;
  private UpdaterPlugin _updater;

  /**
   * Each call looks up the current button afresh, so this one adapter keeps working when the
   * toolbar control is rebuilt. Calls made before the button is built, or while it is null or
   * disposed, are silently dropped.
   */
  private final CrashbarControl _crashbarControl = new CrashbarControl() {
    private Label toolbarButton() {
      return _crashbarContribution == null ? null : _crashbarContribution.getToolbarButton();
    }

    @Override
    public void setIcon(Image image) {
      Label button = toolbarButton();
      if (button == null || button.isDisposed()) {
        return;
      }

      // A null image falls back to the disabled icon rather than clearing the button.
      if (image == null) {
        image = CrashbarContribution.IMG_BUTTON_DISABLED;
      }

      button.setImage(image);
    }

    @Override
    public void setToolTipText(String toolTipText) {
      Label button = toolbarButton();
      if (button == null || button.isDisposed()) {
        return;
      }
      button.setToolTipText(toolTipText);
    }

    @Override
    public void addMouseListener(MouseListener mouseListener) {
      Label button = toolbarButton();
      if (button == null || button.isDisposed()) {
        return;
      }

      button.addMouseListener(mouseListener);
    }

    @Override
    public void removeMouseListener(MouseListener mouseListener) {
      Label button = toolbarButton();
      if (button == null || button.isDisposed()) {
        return;
      }

      button.removeMouseListener(mouseListener);
    }

    @Override
    public Control getControl() {
      // Not guarded like the other methods, so this can be null or a disposed label.
      return toolbarButton();
    }
  };

  /**
   * Opened on each request; the caller owns the returned stream and must close it.
   */
  private final BundleArchiveProvider _bundleArchiveProvider = new BundleArchiveProvider() {
    @Override
    public InputStream getBundleArchive() throws IOException {
      IPath bundleArchivePath = new Path(DEFAULT_MANAGED_PLUGIN_ARCHIVE);
      // false turns off $nl$/$os$-style path substitution, so the archive path is used literally.
      return FileLocator.openStream(getBundle(), bundleArchivePath, false);
    }
  };

  /**
   * Logs a message using our plugin-specific logging infrastructure.
   *
   * @param logMessage Message to be logged.
   */
  public static void log(String logMessage) {
    // Plain messages are logged at INFO with no exception attached.
    log(IStatus.INFO, logMessage, null);
  }

  /**
   * Logs a message and any associated exception information using our
   * plugin-specific logging infrastructure.
   *
   * @param severity The severity of the message, an
   *   org.eclipse.core.runtime.IStatus severity constant.
   * @param logMessage The message to be logged, if any.
   * @param exception A throwable or exception from which a stack trace is
   *   generated or null.
   */
  public static void log(int severity, String logMessage, Throwable exception) {
    log(new Status(severity, PLUGIN_ID, logMessage, exception));
  }

  /**
   * All public log overloads end here. The static plugin reference is used, so this relies on
   * start() having run.
   */
  private static void log(Status status) {

    ILog log = plugin.getLog();
    if (log != null) {
      plugin.getLog().log(status);
    }
  }

  public WorkbenchPlugin() {
  }

  @Override
  public void start(BundleContext context) throws Exception {
    // Runs first so getBundle(), getLog() and getStateLocation() are usable below.
    super.start(context);

    // Capture a reference to this plugin and start SLF4J's Eclipse binding
    plugin = this;
    // Bound before anything logs through SLF4J, including the updater started below.
    EclipseLogger.setPlugin(this);
    log(new Status(IStatus.INFO, PLUGIN_ID, "--- Workbench plugin started. ---", null));

    // Start the updater with this plugin's state location, version and the
    // bundled default managed plugin archive.
    _updater = new UpdaterPlugin();
    // Started last, after logging is wired, so its startup messages reach the plugin log.
    _updater.start(context, getStateLocation(), getBundle().getVersion(), _bundleArchiveProvider);
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Shutdown runs in reverse of start(): the updater stops, then the reference is dropped, then
    // the superclass.
    _updater.stop(context);
    plugin = null;
    super.stop(context);
  }

  public static WorkbenchPlugin getDefault() {
    return plugin;
  }

  public ExportWizardFactoryDelegate getExportWizardFactoryDelegate() {
    return _exportWizFactoryDelegate;
  }

  public void setExportWizardFactoryDelegate(ExportWizardFactoryDelegate wizDelegate) {
    _exportWizFactoryDelegate = wizDelegate;
  }

  public StatusHandlerDelegate getStatusHandlerDelegate() {
    return _statusHandlerDelegate;
  }

  public void setStatusHandlerDelegate(StatusHandlerDelegate statusHandlerDelegate) {
    _statusHandlerDelegate = statusHandlerDelegate;
  }

  /**
   * Called from CrashbarContribution.createControl each time the toolbar button is built.
   * Synchronized because that method is too.
   */
  public synchronized void setCrashbarContribution(CrashbarContribution crashbarContribution) {
    _crashbarContribution = crashbarContribution;
    if (_crashbarClient != null) {
      _crashbarClient.controlUpdated(_crashbarControl);
    }
  }

  /**
   * The client is told of each toolbar button built from now on.
   */
  public synchronized void setCrashbarClient(CrashbarClient crashbarClient) {
    _crashbarClient = crashbarClient;
  }

  /**
   * Always the same adapter instance, so callers may hold on to it across button rebuilds.
   */
  public CrashbarControl getCrashbarControl() {
    return _crashbarControl;
  }

  public void setAdminViewDelegate(ViewDelegate viewDelegate) {
    _adminViewDelegate = viewDelegate;
  }

  public ViewDelegate getAdminViewDelegate() {
    return _adminViewDelegate;
  }

  /**
   * Returns null when the image cannot be found. Each call creates a new SWT Image, which the
   * caller must dispose.
   */
  public static Image createImage(String path) {
    ImageDescriptor desc = imageDescriptorFromPlugin(PLUGIN_ID, path);

    return (desc == null) ? null : desc.createImage();
  }

  /**
   * Only needed so the plugin is activated as early as possible.
   */
  @Override
  public void earlyStartup() {
    // Nothing to do. Just ensures that the plugin is instantiated as early in
    // the process as possible.
  }
}
