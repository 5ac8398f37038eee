package org.synorel.ibt.delivery.server.common.componentdata;

/**
 * Implemented by components that may carry a direction; getDirection is expected only when
 * hasDirection is true.
 */
public interface DirectionIF {
	/**
	 * @return True if there is a direction for this section
	 */
	public boolean hasDirection();
	/**
	 * @return Direction associated with this section
	 */
	public DirectionData getDirection();
	/**
	 * Set direction
	 * @param dirData
	 */
	public void setDirection(DirectionData dirData);
}
