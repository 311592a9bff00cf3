package com.crashlytics.tools.eclipse.host;

import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;
import com.crashlytics.tools.eclipse.workbench.contributions.AdminView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The host bundle's application: an empty workbench with the main toolbar shown, in the
 * perspective this class also defines. Everything logged in the platform is kept in LOG.
 */
public class HostApplication implements IApplication, IPerspectiveFactory {

  public static final List<IStatus> LOG = new CopyOnWriteArrayList<IStatus>();
  /** What createAndRunWorkbench returned, null while the workbench runs. */
  public static volatile Integer result;

  @Override
  public Object start(IApplicationContext context) throws Exception {
    Platform.addLogListener((status, plugin) -> LOG.add(status));
    Display display = PlatformUI.createDisplay();
    try {
      result = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
        @Override
        public String getInitialWindowPerspectiveId() {
          return Host.HOST_ID + ".perspective";
        }

        @Override
        public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
          return new WorkbenchWindowAdvisor(configurer) {
            @Override
            public void preWindowOpen() {
              getWindowConfigurer().setShowCoolBar(true);
            }
          };
        }
      });
    } finally {
      display.dispose();
    }
    return result == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
  }

  @Override
  public void stop() {
  }

  @Override
  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
  }

  /**
   * Runs on the workbench's display thread and returns what the runnable returns.
   */
  public static <T> T ui(java.util.concurrent.Callable<T> callable) throws Exception {
    Object[] value = new Object[1];
    Exception[] error = new Exception[1];
    Display.getDefault().syncExec(() -> {
      try {
        value[0] = callable.call();
      } catch (Exception e) {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      throw error[0];
    }
    @SuppressWarnings("unchecked")
    T t = (T) value[0];
    return t;
  }

  public static IViewPart showAdminView() throws Exception {
    return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(AdminView.ID));
  }

  /**
   * The first status logged so far whose message holds the text, or null.
   */
  public static IStatus logged(String text) {
    for (IStatus status : LOG) {
      if (status.getMessage().contains(text)) {
        return status;
      }
    }
    return null;
  }

  /**
   * Waits for a dialog window of this process and presses keys in it (xdotool, as a user would;
   * xprop tells the dialog by its window type).
   */
  public static void answerDialog(String keys) throws Exception {
    new ProcessBuilder("sh", "-c", "for i in $(seq 300); do for w in $(xdotool search --onlyvisible --pid $1); do"
        + " if xprop -id $w _NET_WM_WINDOW_TYPE | grep -q DIALOG; then xdotool windowfocus --sync $w key $0; exit; fi;"
        + " done; sleep 0.1; done", keys, String.valueOf(ProcessHandle.current().pid())).inheritIO().start().waitFor();
  }

  /**
   * The texts of the labels under the control, at any depth.
   */
  public static String texts(Control control) {
    String text = control instanceof Label && !((Label) control).getText().isEmpty() ? ((Label) control).getText() + "\n" : "";
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        text += texts(child);
      }
    }
    return text;
  }

  /**
   * Closes the workbench if it still runs.
   */
  public static void close() throws Exception {
    if (result == null && PlatformUI.isWorkbenchRunning()) {
      ui(() -> PlatformUI.getWorkbench().close());
    }
    for (long end = System.currentTimeMillis() + 30000; result == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
    }
  }

  /**
   * The start command's run: the plug-in's view and toolbar button, then what it logged.
   */
  public static void tour() throws Exception {
    System.out.println("Workbench running: " + PlatformUI.isWorkbenchRunning());
    System.out.println("Admin view opened, showing: " + ui(() -> texts(showAdminView().getSite().getShell()).trim()));
    Label button = (Label) WorkbenchPlugin.getDefault().getCrashbarControl().getControl();
    System.out.println("Toolbar button: " + ui(() -> "tooltip \"" + button.getToolTipText() + "\", icon "
        + button.getImage().getBounds().width + "x" + button.getImage().getBounds().height + ", visible " + button.isVisible()));
    close();
    System.out.println("Workbench closed, exit code " + result);
    System.out.println("The plug-in's log:");
    for (IStatus status : LOG) {
      if (status.getPlugin().equals(Host.PLUGIN_ID)) {
        System.out.println("  " + new String[] {"OK", "INFO", "WARNING", "", "ERROR"}[status.getSeverity()] + " " + status.getMessage());
      }
    }
  }
}
