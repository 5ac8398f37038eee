package org.synorel.ibt.delivery.common.state;

import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;

/**
 * Interface for receiving {@link TestState} deltas produced
 * by a subclass of {@link AbstractTestState}.
 */
public interface TestStateDeltaListener {
	/**
	 * Event fired when a change occurs to the implementing
	 * class, regarding the associated {@link TestState}.
	 * @param stateChanges state changing instructions
	 */
	public void testStateDeltaOccurred(final StateInstruction stateChanges);
}
