package org.synorel.mst.cache;

/**
 * Implemented by items chosen by weight within a group.
 */
public interface WeightedIF
{
	/**
	 * Get the weight of the item in the group
	 */
	public double getWeight();
}
