package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The section stop event of a component.
 */
public class SKMTestEventSectionStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventSectionStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
