package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The set stop event of a component.
 */
public class SKMTestEventSetStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventSetStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
