/*
 * Marker interface with no members; implementers only gain the Serializable contract.
 */
package org.synorel.ibt.delivery.localserver.common.instruction;

import java.io.Serializable;

public interface CPServerInstruction extends Serializable {

}
