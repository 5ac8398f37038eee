package org.synorel.ibt.cf.common.channel;

/**
 * Called from the channel's process thread, one object at a time.
 */
public interface CFChannelListener {
	/**
	 * Called for each object received on the channel.
	 * 
	 * @param obj
	 */
	public void receive(Object obj);
}
