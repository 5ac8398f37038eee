package org.synorel.ibt.external.services.iserstnevent;

/**
 * AppointmentIdentifierType.
 */
public class AppointmentIdentifierType {
}
