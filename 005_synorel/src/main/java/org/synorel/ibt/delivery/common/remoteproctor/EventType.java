package org.synorel.ibt.delivery.common.remoteproctor;

/**
 * The kinds of remote proctoring events recorded for an appointment: the type code stored with
 * the event, and the name the remote proctoring service gives the event.
 */
public enum EventType {
	UN_LOCK_EXAM_WEB_HOOK("RPUL", "unlock_exam"),
	KILL_SWITCH_EVENT("RPKS", "kill_switch");

	private final String type;
	private final String name;

	private EventType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * @return the type code stored with the appointment event
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the name of the event at the remote proctoring service
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the event type with that name (ignoring case), or null
	 */
	public static EventType getEventType(String name) {
		for (EventType t : values()) {
			if (t.name.equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}
}
