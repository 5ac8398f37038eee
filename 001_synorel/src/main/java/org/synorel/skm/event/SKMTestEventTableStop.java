package org.synorel.skm.event;

import org.synorel.skm.exception.SKM90Exception;

/**
 * The table stop event of a component.
 */
public class SKMTestEventTableStop extends SKMTestEvent {

	private static final long serialVersionUID = 1L;

	public SKMTestEventTableStop(String eventId23) throws SKM90Exception {
		super(eventId23);
	}
}
