/*
 * Declares one factory method that builds an item display view for a view type and its controller
 * and services.
 */
package org.synorel.ibt.plugin.client;

public interface ItemDisplayViewFactory {
  public ItemDisplayView create(ViewType viewType, ItemDisplayController controller,
      UtilityServices utilityService, DataServices dataService, boolean inPreviewMode) throws ViewException;
}
