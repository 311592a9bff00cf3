package com.crashlytics.tools.eclipse.workbench;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * The interface implemented in order to get bindings between the generic
 * Crashlytics code and the Eclipse SDK's Crashbar.
 */
public interface CrashbarControl {
  /**
   * In the workbench implementation a null image shows the disabled icon, and calls are ignored
   * while no live button exists.
   */
  public void setIcon(Image image);
  public void setToolTipText(String toolTipText);
  public void addMouseListener(MouseListener mouseListener);
  public void removeMouseListener(MouseListener mouseListener);
  /**
   * May return null or a disposed control, so callers check before use.
   */
  public Control getControl();
}
