package org.synorel.iset.isetdisplayer.marker;

/**
 * Lets views register for model changes without depending on a concrete model.
 */
public interface ModelInterface {

  /**
   * Add the observer passed to the list of observers on the model.
   *
   * @param view - the observer to add.
   */
  public void addModelObserver(LayerObserver view);
}
