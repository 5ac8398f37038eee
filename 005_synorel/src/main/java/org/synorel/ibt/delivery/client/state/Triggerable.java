/*
 * Declares a package-private trigger operation that takes a force flag.
 */
package org.synorel.ibt.delivery.client.state;

interface Triggerable {

    public void trigger(boolean force);
}
