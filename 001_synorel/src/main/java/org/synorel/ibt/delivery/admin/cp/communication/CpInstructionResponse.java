/*
 * Serializable response type; IASSynchCommChannel.sendRequest casts its replies to it.
 */
package org.synorel.ibt.delivery.admin.cp.communication;

import java.io.Serializable;

public class CpInstructionResponse implements Serializable
{
    private static final long serialVersionUID = -8531144035736437325L;
}
