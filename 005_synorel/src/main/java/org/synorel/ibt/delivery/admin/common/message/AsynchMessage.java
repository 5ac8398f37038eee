/*
 * Contract for messages passed between stations. Each carries a sender StationId, a target
 * StationId and a sending time stamp, all settable after construction.
 */
package org.synorel.ibt.delivery.admin.common.message;

import org.synorel.ibt.delivery.admin.common.StationId;

public interface AsynchMessage {
	public StationId getSenderStationId();

	public void setSenderStationId(StationId aSenderStationId);

	public StationId getTargetStationId();

	public void setTargetStationId(StationId aTargetStationId);

	public void setSendingTimeStamp(long sendingTimeStamp);

	public long getSendingTimeStamp();
}
