package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The form start event of a component.
 */
public class SKMTestEventFormStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventFormStart(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
