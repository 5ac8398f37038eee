/*
 * Contract for a sequence member linked to a ParentSequence, with id, order and active flag.
 */
package org.synorel.iset.isetdisplayer;

interface ChildSequence 
{
	void setSequenceParent(ParentSequence parent);
	void setActive(boolean activeSeq);
	int getEventOrderNo();
	boolean isActive();
	void setSequnceId(String sequnceId);
	String getSequenceId();
	
}
