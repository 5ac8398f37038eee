package org.synorel.ibt.delivery.admin.server;

public class STNRosterBroker {
}
