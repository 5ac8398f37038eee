/*
 * Observable holder for the name of the last clicked tool button; each set notifies registered
 * observers with no argument, so they read the name back through the getter.
 */
package org.synorel.iset.isetdisplayer.marker;

import java.util.Observable;

public class ButtonModel extends Observable {

  private String buttonClicked = "default";

  public String getButtonClicked() {
    return buttonClicked;
  }

  /**
   * setChanged must come first, because Observable.notifyObservers does nothing unless the changed
   * flag is set; observers are notified even when the name has not changed.
   */
  public void setButtonClicked(final String buttonClicked) {
    this.buttonClicked = buttonClicked;
    setChanged();
    notifyObservers();

  }

}
