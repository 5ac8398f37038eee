/*
 * Stores the sender, target and time stamp for asynchronous messages. Its final toString is built
 * from the class name, both stations and the subclass's myToString text. Equality and hashing are
 * taken from that string, so a subclass decides what counts for identity only through what
 * myToString prints.
 */
package org.synorel.ibt.delivery.admin.common.message;

import java.io.Serializable;

import org.synorel.ibt.delivery.admin.common.StationId;

public abstract class AsynchMessageBase implements Serializable, AsynchMessage {
	private StationId senderStation = null;
	private StationId targetStation = null;
	/**
	 * Not part of toString, so it affects neither equals nor hashCode.
	 */
	private long sendingTimeStamp;

	@Override
	public StationId getSenderStationId() {
		return senderStation;
	}

	@Override
	public void setSenderStationId(StationId aSenderStation) {
		this.senderStation = aSenderStation;
	}

	@Override
	public StationId getTargetStationId() {
		return targetStation;
	}

	@Override
	public void setTargetStationId(StationId aTargetStation) {
		this.targetStation = aTargetStation;
	}

	public abstract String myToString();

	@Override
	public void setSendingTimeStamp(long send_time) {
		this.sendingTimeStamp = send_time;
	}

	@Override
	public long getSendingTimeStamp() {
		return sendingTimeStamp;
	}

	/**
	 * Final, so subclasses can shape this text only through myToString.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t" + "class = " + this.getClass().getName() + "\n");
		sb.append("\t" + "senderStation = " + senderStation + "\n");
		sb.append("\t" + "targetStation = " + targetStation + "\n");
		sb.append(myToString() + "\n");
		return sb.toString();
	}

	public final boolean equals(Object o) {
		// Compares whole string forms. For example, two PostLogMsg objects with the same sender,
		// target and message text are equal even if their time stamps differ.
		return ((o != null) && (o.toString().compareTo(toString()) == 0));
	}

	public final int hashCode() {
		return toString().hashCode();
	}
}
