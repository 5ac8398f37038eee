/*
 * Implemented by instructions that carry a position index.
 */
package org.synorel.ibt.delivery.common.instruction.clientinstruction;

public interface Indexical {
	public int getIndex();
}
