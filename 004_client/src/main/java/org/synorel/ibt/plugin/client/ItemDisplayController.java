/*
 * Declares what an item display's controller offers. It receives view events and response changes,
 * saves and restores item and display state as byte arrays, starts the item timer, looks up token
 * values and manages toolbar controllers.
 */
package org.synorel.ibt.plugin.client;

import java.util.ArrayList;

public interface ItemDisplayController {

  public void fireViewEvent(ViewEvent event) throws IllegalArgumentException, ControllerException;

  public void setItemState(byte[] itemStateBytes) throws ControllerException;

  /**
   * Same as the single-argument form, with a list of URLs supplied alongside the state bytes.
   */
  public void setItemState(byte[] itemStateBytes, ArrayList<String> urlList)
      throws ControllerException;

  /**
   * Paired with setDisplayState; both exchange display state as an opaque byte array.
   */
  public byte[] getDisplayState() throws ControllerException;

  public void setDisplayState(byte[] displayStateBytes) throws ControllerException;

  public void sendLogEventMessage(String message);

  public void responseChanged(String itemId, Response response) throws ControllerException;

  public void startItemTimer(int elapsedSeconds) throws ControllerException;

  public Object getItemTokenValue(String tokenName) throws ControllerException;

  public ToolbarView getToolbarView(ViewType viewType) throws ControllerException;

  public void addToolbarController(ToolbarController toolbarController);

  public void removeToolbarController(ToolbarController toolbarController);

  public ToolbarElement[] getTestingToolsForHelpScreen() throws ControllerException;

  public InputTextLocale getInputTextLocale();

  public String getCurrentComponentId();
}
