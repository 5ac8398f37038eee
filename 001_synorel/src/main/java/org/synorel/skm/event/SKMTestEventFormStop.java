package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The form stop event of a component.
 */
public class SKMTestEventFormStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventFormStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
