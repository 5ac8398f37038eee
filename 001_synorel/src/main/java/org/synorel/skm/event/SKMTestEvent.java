package org.synorel.skm.event;

import java.io.Serializable;

import org.synorel.skm.exception.SKM90Exception;
import org.synorel.skm.util.SKM90ID23;

/**
 * A test event posted to the SKM driver, for the component with a 23 character id.
 */
public class SKMTestEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String eventId23;

	/**
	 * @throws SKM90Exception when the id is not a 23 character SKM id
	 */
	public SKMTestEvent(String eventId23) throws SKM90Exception {
		new SKM90ID23(eventId23);
		this.eventId23 = eventId23;
	}

	public String getEventId23() {
		return eventId23;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + eventId23 + "]";
	}
}
