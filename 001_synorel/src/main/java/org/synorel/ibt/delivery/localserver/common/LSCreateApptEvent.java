/*
 * Wraps one STNCandidate in a Serializable event; the candidate is fixed at construction and has a
 * getter but no setter.
 */
package org.synorel.ibt.delivery.localserver.common;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.STNCandidate;

/**
 * <p>Cache Message class.</p>
 * 
 */
public class LSCreateApptEvent implements Serializable 
{
    
    private STNCandidate candidate;
    
    private static final long serialVersionUID = -8233427633344125574L;
    
    public LSCreateApptEvent(STNCandidate candidate)
    {
        super();
        this.candidate = candidate;
    }

    /**
     * @return the candidate
     */
    public STNCandidate getCandidate() {
        return candidate;
    }
}
