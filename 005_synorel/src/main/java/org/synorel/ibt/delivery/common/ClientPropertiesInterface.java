package org.synorel.ibt.delivery.common;

/**
 * Marks the settings of the test delivery client.
 */
public interface ClientPropertiesInterface {
}
