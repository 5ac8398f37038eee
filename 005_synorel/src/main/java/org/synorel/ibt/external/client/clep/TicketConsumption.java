package org.synorel.ibt.external.client.clep;

/**
 * TicketConsumption.
 */
public class TicketConsumption {
}
