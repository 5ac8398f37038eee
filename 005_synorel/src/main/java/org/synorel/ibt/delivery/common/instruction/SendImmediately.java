package org.synorel.ibt.delivery.common.instruction;

/**
 * <code>SendImmediately</code>. Marker interface for instructions.
 *  
 */
public interface SendImmediately 
{

}
