package org.synorel.ibt.delivery.common.stats;

import org.synorel.util.statistics.MovingAverageDoubleStatistic;

public class SingleStatsHolder implements StatsHolder {

	/** serial version */
	private static final long serialVersionUID = -8487380004758499151L;

	/** holders for label */
	private String label;
	/** holder for rate */
	private double rate;
	/** hodler for average */
	private double average;
	/** holder for max */
	private double max;
	/** holder  for min */
	private double min;
	
	public SingleStatsHolder(String label, double rate, double average,
			double max, double min) {
		super();
		this.label = label;
		this.rate = rate;
		this.average = average;
		this.max = max;
		this.min = min;
	}

	/**
	 * @return the average
	 */
	public double getAverage() {
		return average;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the max
	 */
	public double getMax() {
		return max;
	}

	/**
	 * @return the min
	 */
	public double getMin() {
		return min;
	}

	/**
	 * @return the rate
	 */
	public double getRate() {
		return rate;
	}

	/**
	 * @param average the average to set
	 */
	protected void setAverage(double average) {
		this.average = average;
	}

	/**
	 * @param label the label to set
	 */
	protected void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param max the max to set
	 */
	protected void setMax(double max) {
		this.max = max;
	}

	/**
	 * @param min the min to set
	 */
	protected void setMin(double min) {
		this.min = min;
	}

	/**
	 * @param rate the rate to set
	 */
	protected void setRate(double rate) {
		this.rate = rate;
	}

	@Override
	public String toString() {
		// Used for logging; the field order here differs from the constructor's argument order.
		return "SingleStatsHolder[" + label + ",rate=" + rate + ",avg=" + average + ",max=" + max + ",min=" + min + "]";
	}

    public static SingleStatsHolder fromStats(String label, MovingAverageDoubleStatistic stats)
    {
    	double[] s = stats.getStats();
    	// The statistic array is read by position: index 0 is the rate, 1 the min, 2 the average
    	// and 3 the max, so changing the order in getStats breaks this mapping.
    	return new SingleStatsHolder(label, s[0], s[2], s[3], s[1]);
    }
	
	
}
