package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The section start event, with the numbers of operational and pretest items of the section.
 */
public class SKMTestEventSectionStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;
	private final Integer totalOperational;
	private final Integer totalPretest;

	public SKMTestEventSectionStart(String eventId23, Integer totalOperational, Integer totalPretest)
			throws SKM90Exception {
		super(eventId23);
		this.totalOperational = totalOperational;
		this.totalPretest = totalPretest;
	}

	public Integer getTotalOperational() {
		return totalOperational;
	}

	public Integer getTotalPretest() {
		return totalPretest;
	}
}
