/*
 * Declares what every instruction sent to the server has in common and sets up Jackson 1.x so that
 * polymorphic JSON carries a "type" property whose value names the concrete class. When writing,
 * Jackson adds that property with the name registered for the object's runtime class. When
 * reading, it looks the name up in the subtype table below and builds the matching class, so a
 * name missing from the table cannot be read back. Names for classes from this package and from
 * the stateinstruction package both resolve through the same table. The interface adds candidate
 * identity, timestamp and batch sequence accessors to Instruction.
 */
package org.synorel.ibt.delivery.common.instruction.serverinstruction;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeInfo.As;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddAdminOverrideGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddCacheList;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddClientEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddHelpGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItemToken;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReferenceGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetIMESelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemProperties;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemRemainingTime;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetLanguageSelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetMajorFieldResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.StateInstructionBase;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;

/**
 * Instruction sent to the server; the JSON "type" property selects the concrete class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = As.PROPERTY, property = "type")
@JsonSubTypes({
        // Each entry maps a JSON type name to a class. A new instruction must be registered here
        // with a name, or a message carrying that name will not resolve to a class. In every entry
        // but one the name equals the simple class name. AddReferenceGroup is registered as
        // "AddReviewGroup", so that string, not the class name, is what appears in the JSON for it
        // and what incoming JSON must use.
        @Type(value = ServerInstructionBase.class, name = "ServerInstructionBase"),
        @Type(value = ServerInstructionBase.class, name = "ServerInstructionBase"),
        @Type(value = SendBatch.class, name = "SendBatch"), @Type(value = AOStopTest.class, name = "AOStopTest"),
        @Type(value = AcceptCLEPPolicy.class, name = "AcceptCLEPPolicy"), @Type(value = Authenticate.class, name = "Authenticate"),
        @Type(value = BreakLockTimeExpired.class, name = "BreakLockTimeExpired"),
        @Type(value = CachedComponents.class, name = "CachedComponents"), @Type(value = ClientAction.class, name = "ClientAction"),
        @Type(value = ClientAdminAlert.class, name = "ClientAdminAlert"),
        @Type(value = ClientStatusAlert.class, name = "ClientStatusAlert"),
        @Type(value = ClientEnded.class, name = "ClientEnded"),
        @Type(value = ClientFailed.class, name = "ClientFailed"),
        @Type(value = ClientStarted.class, name = "ClientStarted"),
        @Type(value = EndDeliveryStep.class, name = "EndDeliveryStep"),
        @Type(value = ExitOnConfirmation.class, name = "ExitOnConfirmation"),
        @Type(value = GenerateTest.class, name = "GenerateTest"),
        @Type(value = GetCandidateProcess.class, name = "GetCandidateProcess"),
        @Type(value = GotoComponent.class, name = "GotoComponent"), @Type(value = LogEvent.class, name = "LogEvent"),
        @Type(value = PrintServerLogMessage.class, name = "PrintServerLogMessage"),
        @Type(value = RecoveryPoint.class, name = "RecoveryPoint"), @Type(value = RejectCLEPPolicy.class, name = "RejectCLEPPolicy"),
        @Type(value = SaveTestState.class, name = "SaveTestState"), @Type(value = ScoreData.class, name = "ScoreData"),
        @Type(value = SessionStart.class, name = "SessionStart"),
        @Type(value = SetCommitPoint.class, name = "SetCommitPoint"),
        @Type(value = SetRollbackPoint.class, name = "SetRollbackPoint"),
        @Type(value = SetTerminationCode.class, name = "SetTerminationCode"),
        @Type(value = StartDeliveryStep.class, name = "StartDeliveryStep"), @Type(value = TimerExpired.class, name = "TimerExpired"),
        @Type(value = UpdateTimerData.class, name = "UpdateTimerData"),
        @Type(value = AddAdminOverrideGroup.class, name = "AddAdminOverrideGroup"), @Type(value = AddCacheList.class, name = "AddCacheList"),
        @Type(value = AddClientEvent.class, name = "AddClientEvent"),
        @Type(value = AddAdminOverrideGroup.class, name = "AddAdminOverrideGroup"), @Type(value = AddHelpGroup.class, name = "AddHelpGroup"),
        @Type(value = AddInstruction.class, name = "AddInstruction"),
        @Type(value = AddItem.class, name = "AddItem"),
        @Type(value = AddItemToken.class, name = "AddItemToken"),
        @Type(value = AddReferenceGroup.class, name = "AddReviewGroup"),
        @Type(value = EnableInstruction.class, name = "EnableInstruction"),
        @Type(value = EnableInstructionType.class, name = "EnableInstructionType"),
        @Type(value = EnableItem.class, name = "EnableItem"),
        @Type(value = EnableItem.class, name = "EnableItem"),
        @Type(value = ItemTokenOverride.class, name = "ItemTokenOverride"),
        @Type(value = MoveStateInstructionPointer.class, name = "MoveStateInstructionPointer"),
        @Type(value = MoveStateItemPointer.class, name = "MoveStateItemPointer"),
        @Type(value = MoveStateItemPointer.class, name = "MoveStateItemPointer"),
        @Type(value = ReplaceInstruction.class, name = "ReplaceInstruction"),
        @Type(value = SetAiResponse.class, name = "SetAiResponse"),
        @Type(value = SetAOGroupInCurrentItem.class, name = "SetAOGroupInCurrentItem"),
        @Type(value = SetDiResponse.class, name = "SetDiResponse"),
        @Type(value = SetIMESelect.class, name = "SetIMESelect"),
        @Type(value = SetItemProperties.class, name = "SetItemProperties"),
        @Type(value = SetItemRemainingTime.class, name = "SetItemRemainingTime"),
        @Type(value = SetItemResponse.class, name = "SetItemResponse"),
        @Type(value = SetItemSeen.class, name = "SetItemSeen"), @Type(value = SetItemState.class, name = "SetItemState"),
        @Type(value = SetLanguageSelect.class, name = "SetLanguageSelect"),
        @Type(value = SetMajorFieldResponse.class, name = "SetMajorFieldResponse"),
        @Type(value = StateInstruction.class, name = "StateInstruction"),
        @Type(value = StateInstructionBase.class, name = "StateInstructionBase"),
        @Type(value = GetNextComponent.class, name = "GetNextComponent"),
        @Type(value = TestCompleted.class, name = "TestCompleted"),
        @Type(value = ToggleItemMarked.class, name = "ToggleItemMarked") })
public interface ServerInstruction extends Instruction {

    // Identifies the candidate the instruction belongs to. ServerInstructionBase stores it as a
    // plain field without checking it, so null is accepted and returned as is.
    public String getCandidateId();

    public void setCandidateId(String candidateId);

    // Returns the stamp in milliseconds. In ServerInstructionBase, a value of zero or below counts
    // as not yet stamped.
    public long getTimestamp();

    // Overwrites the stamp with the current clock reading and returns the new value, whether or
    // not a stamp was already present.
    public long resetTimestamp();

    // Stamps only an instruction that has no stamp yet and returns the stamp now in effect, so
    // repeated calls keep the first time. For example, a stamp of 0 is replaced by the current
    // millis, while a stamp of 1500 is returned unchanged.
    public long setTimestampIfNotAlreadySet();

    // Tells whether a stamp is present, which decides the branch setTimestampIfNotAlreadySet
    // takes.
    public boolean isTimestampSet();

    // Sequence number of the batch the instruction arrived in.
    public void setBatchSequence(int batchSequence);
}
