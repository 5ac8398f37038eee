/*
 * Checked exception that carries only a message, with no cause attached.
 */
package org.synorel.ibt.delivery.common;

public class ClepPortalServiceClientException extends Exception{
    
    public ClepPortalServiceClientException(String msg) {
        super(msg);
    }
}
