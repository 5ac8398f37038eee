package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventSequencerTest {

	/** A leaf of the sequence, such as a timer runner that finishes on its own thread. */
	private static class Leaf implements ChildSequence {
		private boolean active;

		public void setSequenceParent(ParentSequence parent) {
		}

		public synchronized void setActive(boolean activeSeq) {
			active = activeSeq;
		}

		public int getEventOrderNo() {
			return 0;
		}

		public synchronized boolean isActive() {
			return active;
		}

		public void setSequnceId(String sequnceId) {
		}

		public String getSequenceId() {
			return null;
		}
	}

	@Test
	void interruptOfParentWhileLastChildFinishesEndsOnBothThreads() throws Exception {
		EventSequencer parent = new EventSequencer(0);
		EventSequencer child = new EventSequencer(0);
		Leaf last = new Leaf();
		child.addToSequenceList(last);
		parent.addToSequenceList(child);
		parent.setActive(true);

		Thread finisher = new Thread(() -> child.childFinished(last));
		finisher.setDaemon(true);
		Thread interrupter = new Thread(() -> {
			synchronized (parent) {
				finisher.start();
				// the finisher has reached the parent and waits for it
				while (finisher.getState() != Thread.State.BLOCKED)
					Thread.onSpinWait();
				parent.setActive(false);
			}
		});
		interrupter.setDaemon(true);
		interrupter.start();

		interrupter.join(TimeUnit.SECONDS.toMillis(5));
		finisher.join(TimeUnit.SECONDS.toMillis(5));
		assertFalse(interrupter.isAlive(), "interrupt of the parent hangs");
		assertFalse(finisher.isAlive(), "finish of the last child hangs");
		assertFalse(parent.isActive());
	}
}
