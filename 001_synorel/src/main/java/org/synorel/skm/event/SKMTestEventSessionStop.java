package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The session stop event of a component.
 */
public class SKMTestEventSessionStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventSessionStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
