package org.synorel.ibt.delivery.client.view.toefl;

import javax.swing.JProgressBar;

import org.synorel.ibt.plugin.client.ProgressDisplayHandler;
import org.synorel.util.gui.GUIUtil;

/**
 * Handles displaying progress.
 * 
 */
public final class GenericProgressDisplayHandlerImpl implements ProgressDisplayHandler {
  /**
   * The progress bar for displaying progress.
   */
  private JProgressBar progressBar;

  /**
   * The name of this progress display.
   */
  private String name;

  /**
   * Creates an GenericProgressDisplayHandlerImpl.
   * 
   * @param name
   *          the name of this progress display.
   */
  public GenericProgressDisplayHandlerImpl(String name) {
    this.name = name;
  }

  /**
   * Returns the progress bar for displaying progress.
   * 
   * @return the progress bar for displaying progress.
   */
  JProgressBar getProgressBar() {
    if (this.progressBar == null) {
      this.progressBar = new JProgressBar();
      this.progressBar.setName(this.name);
      this.progressBar.setVisible(true);
      this.progressBar.setStringPainted(true);
      this.progressBar.setMinimum(0);
      this.progressBar.setMaximum(100);
    }
    return this.progressBar;
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setProgressDisplayVisible(boolean)
   */
  public void setProgressDisplayVisible(final boolean visible) {
    // Visibility, message and value updates are sent to the event thread, but the range setters
    // and all getters act at once on the caller's thread, so a getter can return a value before a
    // queued update takes effect.
    GUIUtil.runOnDispatchThread(new Runnable() {
      public void run() {
        getProgressBar().setVisible(visible);
      }
    });
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMinimum(int)
   */
  public void setMinimum(final int minimum) {
    getProgressBar().setMinimum(minimum);
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMaximum(int)
   */
  public void setMaximum(final int maximum) {
    getProgressBar().setMaximum(maximum);
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMinimum()
   */
  public int getMinimum() {
    return getProgressBar().getMinimum();
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMaximum()
   */
  public int getMaximum() {
    return getProgressBar().getMaximum();
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setMessage(java.lang.String)
   */
  public void setMessage(final String message) {
    GUIUtil.runOnDispatchThread(new Runnable() {
      public void run() {
        getProgressBar().setString(message);
      }
    });
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getMessage()
   */
  public String getMessage() {
    return getProgressBar().getString();
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#setValue(int)
   */
  public void setValue(final int value) {
    GUIUtil.runOnDispatchThread(new Runnable() {
      public void run() {
        getProgressBar().setValue(value);
      }
    });
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#getValue()
   */
  public int getValue() {
    return getProgressBar().getValue();
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#started()
   */
  public void started() {
  }

  /**
   * @see org.synorel.ibt.plugin.client.ProgressDisplayHandler#ended(boolean)
   */
  public void ended(boolean success) {
  }
}
