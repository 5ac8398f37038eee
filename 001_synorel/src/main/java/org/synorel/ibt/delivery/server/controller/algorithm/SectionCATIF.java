package org.synorel.ibt.delivery.server.controller.algorithm;

public interface SectionCATIF extends SectionAlgorithmIF {
	
	/**
	 * Set up the SKM item selection for CAT delivery
	 */
	public void setItemSelection();
	
	/**
	 * The implementation in SectionCAT always returns 0.
	 */
	public double getTheta();
	
	public double getSeed();
}
