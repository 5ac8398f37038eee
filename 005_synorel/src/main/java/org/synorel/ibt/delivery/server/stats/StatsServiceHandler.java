/*
 * Receives stats holders as requests and folds each reported figure into a shared moving-average
 * statistic for its label, which the static accessors then expose for reading. handleRequest hands
 * a single holder, or each holder inside a multiple holder, to recordStats. recordStats splits one
 * holder into four labelled entries, and recordEntry creates the statistic for a label the first
 * time it appears. The table is static, so every handler instance writes to the same labels.
 */
package org.synorel.ibt.delivery.server.stats;

import java.util.Hashtable;

import org.synorel.ibt.cf.server.CFRequestHandler;
import org.synorel.ibt.delivery.common.stats.MultipleStatsHolder;
import org.synorel.ibt.delivery.common.stats.SingleStatsHolder;
import org.synorel.ibt.delivery.common.stats.StatsHolder;
import org.synorel.util.statistics.MovingAverageDoubleStatistic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatsServiceHandler implements CFRequestHandler {

	private static final Logger log = LoggerFactory
			.getLogger(StatsServiceHandler.class);
	private static final long serialVersionUID = -3777579410834385190L;

	/**
	 * Keys are label strings ending in .rate, .avg, .max or .min, and values are
	 * MovingAverageDoubleStatistic objects.
	 */
	private static Hashtable statisticsByLabel = new Hashtable();

	/**
	 * Always returns null, so callers get no reply content, and a request that is not a
	 * StatsHolder is ignored without logging.
	 */
	public Object handleRequest(Object request) throws Exception {
		if (request instanceof StatsHolder) {
			if (request instanceof SingleStatsHolder) {
				recordStats((SingleStatsHolder) request);
			}
			else if (request instanceof MultipleStatsHolder) {
				MultipleStatsHolder multiHolder = (MultipleStatsHolder) request;
				SingleStatsHolder[] holders = multiHolder.getHolders();
				for (int i = 0; i < holders.length; i++) {
					recordStats(holders[i]);
				}
			}
			else {
				log.info("Unhandled stats holder object type: {}", request.getClass().getName());	
			}
		}
		
		return null;
	}

	private void recordStats(SingleStatsHolder statsHolder) {
		// For example, a holder labelled "db" yields four entries: db.rate, db.avg, db.max and
		// db.min.
		recordEntry(statsHolder.getLabel() + ".rate", statsHolder.getRate());
		recordEntry(statsHolder.getLabel() + ".avg", statsHolder.getAverage());
		recordEntry(statsHolder.getLabel() + ".max", statsHolder.getMax());
		recordEntry(statsHolder.getLabel() + ".min", statsHolder.getMin());
	}
	
	private void recordEntry(String label, double value) {
		MovingAverageDoubleStatistic statistic = (MovingAverageDoubleStatistic) statisticsByLabel
				.get(label);
		if (statistic == null) {
			statistic = new MovingAverageDoubleStatistic(60000);
			statisticsByLabel.put(label, statistic);
		}

		statistic.addEntry(value);
	}

	public void close() throws Exception {

	}

	public static String[] getAllStatsLabel() {
		return (String[]) statisticsByLabel.keySet().toArray(
				new String[0]);
	}

	/**
	 * The label must already have been recorded, for example a value taken from getAllStatsLabel.
	 * The array returned is whatever that statistic's getStats produces.
	 */
	public static double[] getStats(String label) {
		MovingAverageDoubleStatistic statistic = (MovingAverageDoubleStatistic) statisticsByLabel
				.get(label);
		return statistic.getStats();
	}

}
