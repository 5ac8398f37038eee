/*
 * Contract for building a log text for the given section id.
 */
package org.synorel.ibt.delivery.server.common.componentdata;

public interface LogStatement {
    public String generateLog(final String sectionId);
}
