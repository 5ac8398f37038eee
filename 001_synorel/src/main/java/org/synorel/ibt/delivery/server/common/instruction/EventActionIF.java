/*
 * Contract for instructions that expose an event action string; SetCompCurrent implements it.
 */
package org.synorel.ibt.delivery.server.common.instruction;

public interface EventActionIF
{
  public String getEventAction();
}
