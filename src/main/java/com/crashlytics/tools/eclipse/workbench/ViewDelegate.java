package com.crashlytics.tools.eclipse.workbench;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Draws the content of a view on behalf of the view part that owns it.
 */
public interface ViewDelegate {
  public void createPartControl(Composite parent, ViewPart owner);
  public void setFocus();
}
