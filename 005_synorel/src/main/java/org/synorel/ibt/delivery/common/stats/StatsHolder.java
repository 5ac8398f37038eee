package org.synorel.ibt.delivery.common.stats;

import java.io.Serializable;

/** empty interface for simple stats holder */
public interface StatsHolder extends Serializable {

}
