package org.synorel.ibt.delivery.common.instruction.clientinstruction;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonSubTypes.Type;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.synorel.ibt.delivery.common.instruction.Instruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddAdminOverrideGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddCacheList;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddClientEvent;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddHelpGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddItemToken;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReferenceGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.AddReviewGroup;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ItemTokenOverride;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SendImmediatelyStateInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDisplayState;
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
 * Public interface defining a client command instruction. ClientInstructions correspond to commands that are sent to
 * the client for the purpose of issuing controls, such as the onscreen timers and break timer.
 * 
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME,
      include=JsonTypeInfo.As.PROPERTY,property="type")
@JsonSubTypes(value={@Type(value=AskServer.class,name="AskServer"),
      @Type(value=CacheDependencyList.class,name="CacheDependencyList"),
      @Type(value=CacheFetchList.class,name="CacheFetchList"),
      @Type(value=CachePurgeList.class,name="CachePurgeList"),
      @Type(value=CacheStartupData.class,name="CacheStartupData"),
      @Type(value=CancelAllTimers.class,name="CancelAllTimers"),
      @Type(value=CancelTimer.class,name="CancelTimer"),
      @Type(value=CheckClientEvent.class,name="CheckClientEvent"),
      @Type(value=ClientEventOverride.class,name="ClientEventOverride"),
      @Type(value=ClientInstruction.class,name="ClientInstruction"),
      @Type(value=ClientInstructionBase.class,name="ClientInstructionBase"),
      @Type(value=CommitAll.class,name="CommitAll"),
      @Type(value=DismissADABreak.class,name="DismissADABreak"),
      @Type(value=DismissBreak.class,name="DismissBreak"),
      @Type(value=DismissCalculator.class,name="DismissCalculator"),
      @Type(value=DismissSectionSummary.class,name="DismissSectionSummary"),
      @Type(value=DismissUnscheduledBreak.class,name="DismissUnscheduledBreak"),
      @Type(value=Displayable.class,name="Displayable"),
      @Type(value=DisplayADABreak.class,name="DisplayADABreak"),
      @Type(value=DisplayADAOptions.class,name="DisplayADAOptions"),
      @Type(value=DisplayAISelect.class,name="DisplayAISelect"),
      @Type(value=DisplayBreak.class,name="DisplayBreak"),
      @Type(value=DisplayCalculator.class,name="DisplayCalculator"),
      @Type(value=DisplayCandidateInfoDialog.class,name="DisplayCandidateInfoDialog"),
      @Type(value=DisplayClepPolicyScreens.class,name="DisplayClepPolicyScreens"),
      @Type(value=DisplayComponent.class,name="DisplayComponent"),
      @Type(value=DisplayDir.class,name="DisplayDir"),
      @Type(value=DisplayDISelect.class,name="DisplayDISelect"),
      @Type(value=DisplayGIS.class,name="DisplayGIS"),
      @Type(value=DisplayHelp.class,name="DisplayHelp"),
      @Type(value=DisplayIMESelect.class,name="DisplayIMESelect"),
      @Type(value=DisplayItem.class,name="DisplayItem"),
      @Type(value=DisplayMajorFieldSelect.class,name="DisplayMajorFieldSelect"),
      @Type(value=DisplayMessage.class,name="DisplayMessage"),
      @Type(value=DisplayReference.class,name="DisplayReference"),
      @Type(value=DisplayReview.class,name="DisplayReview"),
      @Type(value=DisplaySectionSummary.class,name="DisplaySectionSummary"),
      @Type(value=DisplaySelectedReviewItem.class,name="DisplaySelectedReviewItem"),
      @Type(value=DisplaySetLeader.class,name="DisplaySetLeader"),
      @Type(value=DisplayUnscheduledBreak.class,name="DisplayUnscheduledBreak"),
      @Type(value=DisplayVolumeControl.class,name="DisplayVolumeControl"),
      @Type(value=ExecuteExternalApp.class,name="ExecuteExternalApp"),
      @Type(value=ForceLRCFailover.class,name="ForceLRCFailover"),
      @Type(value=Indexical.class,name="Indexical"),
      @Type(value=LogEventInstruction.class,name="LogEventInstruction"),
      @Type(value=MoveToNextItem.class,name="MoveToNextItem"),
      @Type(value=MoveToNextItemWait.class,name="MoveToNextItemWait"),
      @Type(value=MoveToPreviousItem.class,name="MoveToPreviousItem"),
      @Type(value=NoOp.class,name="NoOp"),
      @Type(value=PauseAllTimers.class,name="PauseAllTimers"),
      @Type(value=PauseClient.class,name="PauseClient"),
      @Type(value=PauseTimer.class,name="PauseTimer"),
      @Type(value=RedisplayCurrentItem.class,name="RedisplayCurrentItem"),
      @Type(value=ResetCurrentItemUI.class,name="ResetCurrentItemUI"),
      @Type(value=ResumeAllTimers.class,name="ResumeAllTimers"),
      @Type(value=ResumeClient.class,name="ResumeClient"),
      @Type(value=ResumeTimer.class,name="ResumeTimer"),
      @Type(value=ReturnToWhereIWas.class,name="ReturnToWhereIWas"),
      @Type(value=SectionEnd.class,name="SectionEnd"),
      @Type(value=SectionStart.class,name="SectionStart"),
      @Type(value=SendImmediatelyClientInstruction.class,name="SendImmediatelyClientInstruction"),
      @Type(value=ServerCallback.class,name="ServerCallback"),
      @Type(value=SetCandidateAnswer.class,name="SetCandidateAnswer"),
      @Type(value=SetCorrectAnswer.class,name="SetCorrectAnswer"),
      @Type(value=SetHeartbeatPeriod.class,name="SetHeartbeatPeriod"),
      @Type(value=SetSystemProperties.class,name="SetSystemProperties"),
      @Type(value=Shutdown.class,name="Shutdown"),
      @Type(value=StartAllTimers.class,name="StartAllTimers"),
      @Type(value=StartTimer.class,name="StartTimer"),
      @Type(value=Startup.class,name="Startup"),
      @Type(value=ToggleCalculator.class,name="ToggleCalculator"),
      @Type(value=ToggleTimerDisplay.class,name="ToggleTimerDisplay"),
      @Type(value=UIInstruction.class,name="UIInstruction"),
      @Type(value=UploadLog.class,name="UploadLog"),
      @Type(value=AddAdminOverrideGroup.class,name="AddAdminOverrideGroup"),
      @Type(value=AddCacheList.class,name="AddCacheList"),
      @Type(value=AddClientEvent.class,name="AddClientEvent"),
      @Type(value=AddHelpGroup.class,name="AddHelpGroup"),
      @Type(value=AddInstruction.class,name="AddInstruction"),
      @Type(value=AddItem.class,name="AddItem"),
      @Type(value=AddItemToken.class,name="AddItemToken"),
      @Type(value=AddReferenceGroup.class,name="AddReferenceGroup"),
      @Type(value=AddReviewGroup.class,name="AddReviewGroup"),
      @Type(value=EnableInstruction.class,name="EnableInstruction"),
      @Type(value=EnableInstructionType.class,name="EnableInstructionType"),
      @Type(value=EnableItem.class,name="EnableItem"),
      @Type(value=ItemTokenOverride.class,name="ItemTokenOverride"),
      @Type(value=MoveStateInstructionPointer.class,name="MoveStateInstructionPointer"),
      @Type(value=MoveStateItemPointer.class,name="MoveStateItemPointer"),
      @Type(value=ReplaceInstruction.class,name="ReplaceInstruction"),
      @Type(value=SendImmediatelyStateInstruction.class,name="SendImmediatelyStateInstruction"),
      @Type(value=SetAiResponse.class,name="SetAiResponse"),
      @Type(value=SetAOGroupInCurrentItem.class,name="SetAOGroupInCurrentItem"),
      @Type(value=SetDiResponse.class,name="SetDiResponse"),
      @Type(value=SetDisplayState.class,name="SetDisplayState"),
      @Type(value=SetIMESelect.class,name="SetIMESelect"),
      @Type(value=SetItemProperties.class,name="SetItemProperties"),
      @Type(value=SetItemRemainingTime.class,name="SetItemRemainingTime"),
      @Type(value=SetItemResponse.class,name="SetItemResponse"),
      @Type(value=SetItemSeen.class,name="SetItemSeen"),
      @Type(value=SetItemState.class,name="SetItemState"),
      @Type(value=SetLanguageSelect.class,name="SetLanguageSelect"),
      @Type(value=SetMajorFieldResponse.class,name="SetMajorFieldResponse"),
      @Type(value=StateInstruction.class,name="StateInstruction"),
      @Type(value=StateInstructionBase.class,name="StateInstructionBase"),
      @Type(value=ToggleItemMarked.class,name="ToggleItemMarked")}
)

public interface ClientInstruction extends Instruction {

}
