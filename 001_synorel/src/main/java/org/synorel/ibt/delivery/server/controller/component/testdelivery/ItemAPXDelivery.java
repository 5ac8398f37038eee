/*
 * Item delivery that inherits all behavior of ItemTOIDelivery unchanged.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

public class ItemAPXDelivery extends ItemTOIDelivery {

  private static final long serialVersionUID = 4324132840520965335L;

  public ItemAPXDelivery() {
    super();
  }
  
}
