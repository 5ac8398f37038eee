package org.synorel.ibt.delivery.server.controller.startup;

import java.io.Serializable;
import java.time.Instant;

/**
 * The state of the server startup thread and when it started and completed.
 */
public class StartupStatus implements Serializable {
	private static final long serialVersionUID = 739572185712158940L;

	private Status status;
	private Instant startInstant;
	private Instant completeInstant;

	public StartupStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public Instant getStartInstant() {
		return startInstant;
	}

	public Instant getCompleteInstant() {
		return completeInstant;
	}

	public void running() {
		status = Status.RUNNING;
		startInstant = Instant.now();
		completeInstant = null;
	}

	public void completed() {
		status = Status.COMPLETED;
		completeInstant = Instant.now();
	}
}
