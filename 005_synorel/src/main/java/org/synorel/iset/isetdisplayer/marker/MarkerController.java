/*
 * A single shared enum instance owns one ButtonModel, forwards button clicks to it and registers
 * layer observers on it, so every registered layer hears each click. It also keeps a separate
 * marker on/off flag.
 */
package org.synorel.iset.isetdisplayer.marker;

public enum MarkerController implements ModelInterface {

  INSTANCE;

  private ButtonModel bModel = new ButtonModel();

  public ButtonModel getbModel() {
    return bModel;
  }

  private boolean markerOn;

  /**
   * Synchronized so concurrent clicks set the name and notify one at a time; Observable notifies
   * on the calling thread.
   */
  public synchronized void buttonClicked(final String btname) {
    this.bModel.setButtonClicked(btname);
  }

  @Override
  public void addModelObserver(final LayerObserver observer) {
    bModel.addObserver(observer);
  }

  public void setMarkerControl(final boolean param) {
    markerOn = param;
  }

  public boolean getMarkerControl() {
    return markerOn;
  }
}
