/*
 * Reply to UpdateSTNRosterSynchronous. It has no fields and adds an empty string to the shared
 * instruction text.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import java.io.Serializable;

/**
 * Response for UpdateSTNRosterSynchronous
 */
public class UpdateSTNRosterSynchronousResponse extends StationInstructionBase
		implements Serializable {

	@Override
	public String myStationInstructionToString() {
		StringBuffer buf = new StringBuffer();
		return buf.toString();
	}

	@Override
	public int getType() {
		return 8015;
	}

}
