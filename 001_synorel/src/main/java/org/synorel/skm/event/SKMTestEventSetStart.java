package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The set start event of a component.
 */
public class SKMTestEventSetStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventSetStart(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
