/*
 * Lifecycle states of the single startup run, in order.
 */
package org.synorel.ibt.delivery.server.controller.startup;

public enum Status {
    NOT_STARTED, RUNNING, COMPLETED;
}
