/*
 * Indexed access to a counted sequence of inline components.
 */
package org.synorel.iset.isetdisplayer;

public interface InlineComponentIterator{
	public int getNoOfComponents();
	public InlineComponent getInlineComponent(int count);
}
