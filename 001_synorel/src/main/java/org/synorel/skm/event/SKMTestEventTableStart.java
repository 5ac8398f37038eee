package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The table start event of a component.
 */
public class SKMTestEventTableStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventTableStart(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
