/*
 * Stores a duration as a signed count of milliseconds that callers grow or shrink in place with
 * add and subtract, and converts it to an XML Schema Duration through XMLGenUtility when written
 * out.
 */
package org.synorel.ibt.delivery.server.model.xmlwriter;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPDDuration {
	private static final Logger Log = LoggerFactory.getLogger(JPDDuration.class);

	private long millis;

	public JPDDuration() {
	}

	public JPDDuration(JPDDuration duration) {
		// Copies only the millisecond count, so later add or subtract calls on either object leave
		// the other unchanged.
		this(duration.getMillis());
	}

	public JPDDuration(long millis) {
		this.millis = millis;
	}

	public Duration getDuration() {
		Duration dur = null;
		// When the Duration cannot be built, the error is logged and null is returned.
		try {
			dur = XMLGenUtility.getDuration(millis);
		} catch (DatatypeConfigurationException ex) {
			Log.error("Error creating a Duration object.", ex);
		}
		return dur;
	}

	public long getMillis() {
		return millis;
	}

	public void add(JPDDuration rhs) {
		millis += rhs.getMillis();
	}

	public void add(long millis) {
		this.millis += millis;
	}

	/**
	 * No floor is applied, so the result can go below zero.
	 */
	public void subtract(JPDDuration rhs) {
		millis -= rhs.getMillis();
	}

	public String toStringForXML() {
		return getDuration().toString();
	}
}
