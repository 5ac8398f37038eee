/*
 * Marker type that groups station instructions under Instruction without adding any members.
 */
package org.synorel.ibt.delivery.admin.common.instruction.stationinstruction;

import org.synorel.ibt.delivery.common.instruction.Instruction;

public interface StationInstruction extends Instruction {
}
