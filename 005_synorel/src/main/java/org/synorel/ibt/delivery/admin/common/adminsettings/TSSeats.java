/*
 * A resource step preset for seating: the step name and the resource name both become "Seating",
 * and a default seating description is set.
 */
package org.synorel.ibt.delivery.admin.common.adminsettings;

import java.io.Serializable;

public class TSSeats extends TSResources implements Serializable
{
  public TSSeats(){
    setName("Seating");
    setResourceName("Seating");
    setDescription("Make sure to seat candidates properly.");
  }

}
