package com.crashlytics.tools.eclipse.workbench.contributions;

import com.crashlytics.tools.eclipse.workbench.WorkbenchPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Manages our Crashbar button in the workbench window toolbar.
 */

public class CrashbarContribution extends WorkbenchWindowControlContribution {

  /**
   * The window control contribution's ID when initially created.
   * See: org.eclipse.ui.menus.WindowControlContribution
   */
  static final String CONTRIBUTION_ID =
      "com.crashlytics.tools.eclipse.workbench.contributions.CrashbarContribution"; //$NON-NLS-1$

  /**
   * Initial Crashbar toolbar tooltip string.
   */
  public static final String DEFAULT_BUTTON_TOOLTIP = "Waiting for Crashlytics...";

  /**
   * ID to use for the toolbar item where our crashbar button lives.
   */
  static final String TOOLBAR_ID = "com.crashlytics.tools.eclipse.workbench.toolbar"; //$NON-NLS-1$

  /**
   * Loaded once when the class loads and shared by every button. It is null if the icon is not
   * found.
   */
  public static final Image IMG_BUTTON_DISABLED = WorkbenchPlugin.createImage("resources/icons/crashlytics-disabled-16.png");

  private Label _label;

  /**
   * Creates the contribution under its fixed contribution ID.
   */
  public CrashbarContribution() {
    // Every instance uses this fixed ID.
    super(CONTRIBUTION_ID);
  }

  /**
   * May run again when the toolbar is rebuilt. Each run replaces _label and registers this
   * contribution again.
   */
  @Override
  protected synchronized Control createControl(Composite parent) {

    _label = new Label(parent, SWT.NONE);
    _label.setToolTipText(DEFAULT_BUTTON_TOOLTIP);
    _label.setImage(IMG_BUTTON_DISABLED);

    // Registered only after the label has its tooltip and image, so the plugin's adapter never
    // sees a half-built button.
    WorkbenchPlugin.getDefault().setCrashbarContribution(this);
    return _label;
  }

  /**
   * Indicates that this contribution can change over time.
   */
  @Override
  public boolean isDynamic() {
    // Returning true lets the workbench rebuild the control on update, which calls createControl
    // again.
    return true;
  }

  /**
   * Null until createControl has run.
   */
  public Label getToolbarButton() {
    return _label;
  }
}
