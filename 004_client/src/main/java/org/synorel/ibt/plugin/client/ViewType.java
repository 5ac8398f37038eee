package org.synorel.ibt.plugin.client;

/**
 * Constants for the view type. The views should be rendered differently depending on the desired
 * ViewType.
 * 
 */
public final class ViewType extends ConstantObject {
  // the static constants below should be the only instances of this class
  public static final ViewType ITEM = new ViewType("ITEM"); // main item display surface
  /**
   * ITEM is the main item display surface and POPUP is supplementary popup display; factories take
   * one of these to choose how the view is rendered.
   */
  public static final ViewType POPUP = new ViewType("POPUP"); // supplementary popup display info

  /**
   * Constructor that is used to create constants. The only instances should be the constants
   * created in this class. Since the constructor is private only this class can invoke it.
   * 
   * @param name instance name
   */
  private ViewType(String name) {
    // The private constructor keeps ITEM and POPUP as the only instances.
    super(name);
  }

}
