package com.crashlytics.tools.eclipse.workbench.contributions;

import com.crashlytics.tools.eclipse.workbench.ViewDelegate;
import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

/**
 * Responsible for adding the Crashlytics administrative user interface.
 *
 * When this view is opened, it fetches the administrative view delegate
 * from the WorkbenchPlugin and lets it render the content. If no delegate
 * is registered, a placeholder view is shown instead.
 */
public class AdminView extends ViewPart {

  public static final String ID = "com.crashlytics.tools.eclipse.workbench.contributions.AdminView";  //$NON-NLS-1$

  private ViewDelegate _delegate;

  public AdminView() {
  }

  @Override
  public void createPartControl(Composite parent) {

    // Requires the plugin to have started, since getDefault() is null otherwise.
    _delegate = WorkbenchPlugin.getDefault().getAdminViewDelegate();
    if (_delegate == null) {
      // The placeholder guarantees a delegate, so setFocus always has something to forward to.
      _delegate = new EmptyAdminView();
    }

    _delegate.createPartControl(parent, this);
  }

  @Override
  public void setFocus() {
    // Guards against setFocus arriving before createPartControl has assigned a delegate.
    if (_delegate != null) {
      _delegate.setFocus();
    }
  }

  /**
   * Placeholder shown when no admin view delegate is registered. It displays only the plugin name
   * and bundle version.
   */
  private static class EmptyAdminView implements ViewDelegate {

    Label _label;

    public EmptyAdminView() {
    }

    @Override
    public void createPartControl(Composite parent, ViewPart owner) {

      // Display some placeholder information.
      WorkbenchPlugin.getDefault().getLog().log(new Status(IStatus.INFO, WorkbenchPlugin.PLUGIN_ID, "Creating default admin view", null));

      // A single column whose cells share equal width.
      parent.setLayout(new GridLayout(1, true));

      _label = new Label(parent, SWT.NONE);
      _label.setText("Crashlytics Workbench Plugin " +
          "v" + WorkbenchPlugin.getDefault().getBundle().getVersion());
      // Passing true discards cached sizes so the label fits the text just set.
      _label.setSize(
          _label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

      parent.setSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    @Override
    public void setFocus() {
      // _label exists only after createPartControl, so this must not run earlier.
      _label.setFocus();
    }
  }

}
