package org.synorel.ibt.plugin.client;

/**
 * This interface is used to define the toolbar view provided with a
 * consuming client of this plugin. It is generic to allow a wide range
 * of possibilities for the toolbar while keeping the structure of it
 * consistent with the ToolbarController
 *
 */
public interface ToolbarView extends ViewComponent {

  /* ICON_NORM - index of the icon to show when button is not selected, pressed, or disabled */
  public static final int ICON_NORM = 0;

  /* ICON_PRESS_DOWN - index of the icon to show when button is pressed down */
  public static final int ICON_PRESS_DOWN = 1;

  /* ICON_FLOAT_OVER - index of the icon to show when the mouse is over button */
  public static final int ICON_FLOAT_OVER = 2;
  
  /* ICON_DISABLED - index of the icon to show when the button is disabled */
  public static final int ICON_DISABLED = 3;
  
  /* ICON_COUNT - number of icon states */
  public static final int ICON_COUNT = 4;
  
  /**
   * Set the visibility of a single toolbar button.
   * @param e the ToolbarElement identifying the button
   * @param visible the Boolean value for the setVisible property of the button
   * @throws ToolbarException when the button is not found in the view
  */
  public void setVisible(ToolbarElement e, boolean visible) throws ToolbarException;

  /**
   * Indicates whether the specified toolbar button is visible.
   * @param e The ToolbarElement to check.
   * @return true if the button is visible
   * @throws ToolbarException when the specified button is not found in the view
   */
  public boolean isVisible(ToolbarElement e) throws ToolbarException;

  /**
   * Sets whether the ToolbarElements in a group are visible.
   * @param group the group to make visible
   * @param visible Boolean of the flag which determines whether the group is visible.
   * @throws ToolbarException
   */
  public void setButtonsInGroupVisible(ToolbarElement group, boolean visible) throws ToolbarException;

  /**
   * Used to discover what buttons in a group are visible.
   * @param group the ID to return information on
   * @return a list of the elements of the visible buttons
   * @throws ToolbarException when the button specified by group is not found in the view
   */
  public ToolbarElement[] getVisibleButtonsInGroup(ToolbarElement group) throws ToolbarException;

  /**
   * Returns all the toolbar elements that are in a group id.
   * @param group The toolbar element in the group to return
   * @return a list of the ToolbarElement values in the group
   * @throws ToolbarException when the group is not found in the view
   */
  public ToolbarElement[] getButtonsInGroup(ToolbarElement group) throws ToolbarException;

  /**
   * Resets the layout order for a group to the order supplied by the ToolbarElement array.
   * @param group The group to set the order for.
   * @param orderedButtons The array of the elements to set where their index is their new physical order index.
   * @throws ToolbarException
   */
  public void resetLayoutOrderForGroup(ToolbarElement group, ToolbarElement[] orderedButtons) throws ToolbarException;

  /**
   * Sets whether the specified toolbar element is enabled.
   * @param element
   * @param enabled
   * @throws ToolbarException when button specified by element parameter is not found in the view
   */
  public void setEnabled(ToolbarElement element, boolean enabled) throws ToolbarException;

  /**
   * Indicates whether the specified toolbar element is enabled.
   * @param element The ToolbarElement to check.
   */
  public boolean isEnabled(ToolbarElement element) throws ToolbarException;

  /**
   * Sets whether the specified toolbar element is selected.
   * @param element The ToolbarElement to set as selected.
   * @param selected The boolean to set the selected state of the toolbar element to
   * @throws ToolbarException when the element does not exist in the View
   */
  public void setSelected(ToolbarElement element, boolean selected) throws ToolbarException;

   /**
   * Gets the selected state of the specified toolbar element.
   * @param element The toolbar element to check the state for.
   * @throws ToolbarException when the ToolbarElement element doesn't exist in the View
   */
  boolean isSelected(ToolbarElement element) throws ToolbarException;

  /**
   * Applies the enabled property to the child buttons of the group button.
   * @param group The button group to enable/disable.
   * @param enabled Boolean to set the group to, true is enabled, false is not
   * @throws ToolbarException when the group, is not found in the View
   */
  public void setButtonsInGroupEnabled(ToolbarElement group, boolean enabled) throws ToolbarException;

  /**
   * Sets the text for a specific toolbar button.
   *
   * @param e The ToolbarElement identifying the specific toolbar button.
   * @param text The string value of the text to display on the specified toolbar button.
   */
  public void setText(ToolbarElement e, String text) throws ToolbarException;

  /**
   * Sets the icon for a specific toolbar button.
   * @param e The ToolbarElement identifying the specific toolbar button.
   * @param icon the resource name of the image to show in the button.
   */
  public void setIcon(ToolbarElement e, String icon) throws ToolbarException;

  /**
   * Sets the icons for a specific toolbar button.
   * @param e The ToolbarElement identifying the specific toolbar button.
   * @param iconSet is the set of icons to show in the button, indexed by the ICON_ constants
   */
  public void setIcon(ToolbarElement e, String[] iconSet) throws ToolbarException;

  /**
   * Toggles the display of the volume control.
   */
  public void toggleVolumeControlDisplay() throws ToolbarException, ControllerException;

  /**
   * Toggles the display of the Americans with Disabilities Act controls.
   */
  public void toggleADAControlDisplay() throws ToolbarException, ControllerException;

  /**
   * Flashes the specified element the specified number of times.
   * 
   * @param element The ToolbarElement identifying the button to flash.
   * @param flashCount The number of times to flash the specified element.
   * @throws ToolbarException
   */
  public void flashElement(ToolbarElement element, int flashCount) throws ToolbarException;

  /**
   * Set the attributes of the toolbar elements described by the given ToolbarElementAttributes.
   *
   * @param attributes ToolbarElementAttributes array of toolbar items that need attributes to be set.
   * @throws ToolbarException if the element specified does not exist.
   */
  public void setToolbarElementAttributes(ToolbarElementAttributes[] attributes) throws ToolbarException;

  /**
   * Sets the visibility of the IME selection to the specified Boolean value.
   * @param visible the boolean value of setVisible property to set the toolbars Input Method Editor pop-up window.
   * @throws ToolbarException if the visibility cannot be set
   */
  public void setIMEVisible(boolean visible) throws ToolbarException;

  /**
   * Sets the position of the toolbar window.
   * @param x the x coordinate
   * @param y the y coordinate
   * @throws ToolbarException when the position cannot be set
   */
  public void setWindowPosition(int x, int y) throws ToolbarException;

  /**
   * Accessor to the LanguageToolbarController of this ToolbarView.
   * @return the LanguageToolbarController associated with this ToolbarView instance.
   */
  public LanguageToolbarController getLanguageToolbarController();

}
