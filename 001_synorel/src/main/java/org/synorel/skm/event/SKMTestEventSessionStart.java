package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The session start event of a component.
 */
public class SKMTestEventSessionStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventSessionStart(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
