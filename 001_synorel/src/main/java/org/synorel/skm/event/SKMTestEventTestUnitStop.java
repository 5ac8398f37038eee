package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The test unit stop event of a component.
 */
public class SKMTestEventTestUnitStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventTestUnitStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
