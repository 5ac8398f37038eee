package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The test unit start event of a component.
 */
public class SKMTestEventTestUnitStart extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventTestUnitStart(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
