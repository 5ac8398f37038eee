/*
 * Hook for components that set up result data; CompDeliveryBase calls it after initialization.
 */
package org.synorel.ibt.delivery.server.controller.component.testdelivery;

public interface InitialResultIF { 

  public void initializeResultData();

}
