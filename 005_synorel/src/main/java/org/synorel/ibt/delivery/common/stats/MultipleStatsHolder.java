package org.synorel.ibt.delivery.common.stats;

/**
 * Groups several single holders so they travel as one serializable stats result.
 */
public class MultipleStatsHolder implements StatsHolder {

	/** Serial version identifier */
	private static final long serialVersionUID = -612386050150507872L;

	/**
	 * The array of holders
	 */
	private SingleStatsHolder[] holders;
	
	public MultipleStatsHolder(SingleStatsHolder[] holders) {
		super();
		// The array is kept as given, not copied, so later changes by the caller show through
		// here.
		this.holders = holders;
	}

	/**
	 * Get the holders
	 * @return the holders
	 */
	public SingleStatsHolder[] getHolders() {
		return holders;
	}

	/**
	 * @param holders the holders to set
	 */
	protected void setHolders(SingleStatsHolder[] holders) {
		this.holders = holders;
	}

	
}
