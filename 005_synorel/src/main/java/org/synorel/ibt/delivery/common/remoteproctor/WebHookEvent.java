package org.synorel.ibt.delivery.common.remoteproctor;

import java.io.Serializable;
import java.util.Map;

/**
 * A call of the remote proctoring service's webhook: the event, the test taker, the exam and the
 * reservation it is about. Mapped from JSON by its fields; the test taker and the exam are kept as
 * the JSON objects they are.
 */
public class WebHookEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Event event;
	private Map<String, Object> test_taker;
	private Map<String, Object> exam;
	private Reservation reservation;

	public Event getEvent() {
		return event;
	}

	public Map<String, Object> getTest_taker() {
		return test_taker;
	}

	public Map<String, Object> getExam() {
		return exam;
	}

	public Reservation getReservation() {
		return reservation;
	}
}
