/*
 * Maps each server instruction class to the public constructor of the command that handles it, and
 * builds a fresh command for an incoming instruction. The map is filled once by the static
 * initializer, which resolves every constructor by reflection through addCommandToCommandLookup; a
 * missing constructor aborts class initialization. buildCommand then looks up the instruction's
 * exact runtime class and invokes the stored constructor with the instruction, the data bundle and
 * the test state process. Each command class therefore needs a public constructor taking exactly
 * those three types in that order, and any lookup or construction failure surfaces as a
 * CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AudioInformation;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.LogEvent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.PrintServerLogMessage;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RejectCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SaveTestState;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SendBatch;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SessionStart;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetCommitPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetRollbackPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.StartDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableInstructionType;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.EnableItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ReplaceInstruction;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDemographicResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDiResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetDisplayState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetIMESelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemRemainingTime;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemState;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetLanguageSelect;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetMajorFieldResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.common.instruction.LogEventServer;
import org.synorel.ibt.delivery.server.common.instruction.ServerStatus;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;

/**
 * Command Factory for build the required command based off the supplied
 * instruction.
 * 
 */
public class TestStateProcessCommandFactory implements Serializable {

   /**
    * Keyed by the exact instruction class, valued by the command constructor whose parameters are
    * (instruction class, DataBundleIF, TestStateProcess). Being static, it is shared by all
    * callers and is not part of the serialized form of an instance; the raw Class and Constructor
    * types mean the cast to TestStateProcessCommand happens in buildCommand.
    */
   private static HashMap<Class, Constructor> commandLookup =
         new HashMap<Class, Constructor>();

   /**
    * Fixed stream version identifier, so serialized instances stay compatible as long as this
    * value is kept.
    */
   private static final long serialVersionUID = 4462995081172550500L;

   /*
    * Static initializer - build the map of command factories.
    */
   static {
      // Runs once when the class is initialized, before buildCommand can be reached, so every
      // registered instruction has its constructor resolved up front rather than on first use.
      // Registration order does not affect lookups; only a repeated key matters, and a later put
      // for that key replaces the earlier value.
      try {
         // Worked example: this call looks up SendBatchCommand's public constructor with parameter
         // types (SendBatch, DataBundleIF, TestStateProcess) and stores it under SendBatch.class.
         // A constructor declared with a supertype of SendBatch as its first parameter would not
         // be found, because getConstructor matches parameter types exactly.
         addCommandToCommandLookup(SendBatch.class, SendBatchCommand.class);
         addCommandToCommandLookup(TimerExpired.class,
               TimerExpiredCommand.class);
         addCommandToCommandLookup(UpdateTimerData.class,
               UpdateTimerDataCommand.class);
         addCommandToCommandLookup(ScoreData.class, ScoreDataCommand.class);
         addCommandToCommandLookup(ClientAction.class,
               ClientActionCommand.class);
         addCommandToCommandLookup(LogEvent.class, LogEventCommand.class);
         addCommandToCommandLookup(TestCompleted.class,
               TestCompletedCommand.class);
         addCommandToCommandLookup(MoveStateItemPointer.class,
               MoveStateItemPointerCommand.class);
         addCommandToCommandLookup(MoveStateInstructionPointer.class,
               MoveStateInstructionPointerCommand.class);
         addCommandToCommandLookup(SetItemResponse.class,
               SetItemResponseCommand.class);
         addCommandToCommandLookup(SetItemSeen.class,
               SetItemSeenCommand.class);
         addCommandToCommandLookup(ToggleItemMarked.class,
               ToggleItemMarkedCommand.class);
         addCommandToCommandLookup(EnableItem.class,
               EnableItemCommand.class);
         addCommandToCommandLookup(EnableInstruction.class,
               EnableInstructionCommand.class);
         addCommandToCommandLookup(EnableInstructionType.class,
               EnableInstructionTypeCommand.class);
         addCommandToCommandLookup(ReplaceInstruction.class,
               ReplaceInstructionCommand.class);
         addCommandToCommandLookup(SetItemRemainingTime.class,
               SetItemRemainingTimeCommand.class);
         addCommandToCommandLookup(SetItemState.class,
         SetItemStateCommand.class);
         // WorkstationStatus and ServerStatus come from the server-side instruction package rather
         // than the shared one. buildCommand still reaches them only if an instruction's runtime
         // class is exactly the key, since the lookup does not walk superclasses.
         addCommandToCommandLookup(WorkstationStatus.class,
         WorkstationStatusCommand.class);
         addCommandToCommandLookup(ServerStatus.class,
         ServerStatusCommand.class);
         addCommandToCommandLookup(AOStopTest.class, AOStopTestCommand.class);
         addCommandToCommandLookup(SetTerminationCode.class,
               SetTerminationCodeCommand.class);
         addCommandToCommandLookup(SetRollbackPoint.class,
               SetRollbackPointCommand.class);
         addCommandToCommandLookup(SetCommitPoint.class,
               SetCommitPointCommand.class);

         // SetItemScore is imported from the utilities package. The key is the Class object
         // itself, so a same-named class in another package would be a different key and would get
         // no command.
         addCommandToCommandLookup(SetItemScore.class,
               SetItemScoreCommand.class);

         addCommandToCommandLookup(LogEventServer.class,
               LogEventServerCommand.class);
         addCommandToCommandLookup(ClientAdminAlert.class,
               ClientAdminAlertCommand.class);
         addCommandToCommandLookup(ClientStatusAlert.class,
               ClientStatusAlertCommand.class);
         addCommandToCommandLookup(GotoComponent.class,
               GotoComponentCommand.class);
         // SetCommitPoint is already registered above with the same command class. HashMap.put
         // replaces the value with an equal constructor, so lookups for it are unchanged and the
         // map still holds one entry for that key.
         addCommandToCommandLookup(SetCommitPoint.class,
               SetCommitPointCommand.class);

         addCommandToCommandLookup(SetDisplayState.class,
               SetDisplayStateCommand.class);
         addCommandToCommandLookup(ClientFailed.class,
               ClientFailedCommand.class);
         addCommandToCommandLookup(PrintServerLogMessage.class,
               PrintServerLogMessageCommand.class);
         addCommandToCommandLookup(GetNextComponent.class,
               GetNextComponentCommand.class);
         addCommandToCommandLookup(SessionStart.class,
               SessionStartCommand.class);
         addCommandToCommandLookup(StartDeliveryStep.class,
               StartDeliveryStepCommand.class);
         addCommandToCommandLookup(EndDeliveryStep.class,
               EndDeliveryStepCommand.class);
         addCommandToCommandLookup(SetMajorFieldResponse.class,
               SetMajorFieldResponseCommand.class);
         addCommandToCommandLookup(SetAiResponse.class,
               SetAiResponseCommand.class);
         addCommandToCommandLookup(SetDiResponse.class,
               SetDiResponseCommand.class);
         addCommandToCommandLookup(BreakLockTimeExpired.class,
               BreakLockTimeExpiredCommand.class);
         addCommandToCommandLookup(SetIMESelect.class,
               SetIMESelectCommand.class);
         addCommandToCommandLookup(SetLanguageSelect.class,
               SetLanguageSelectCommand.class);
         addCommandToCommandLookup(RejectCLEPPolicy.class,
               RejectCLEPPolicyCommand.class);
         addCommandToCommandLookup(AcceptCLEPPolicy.class,
               AcceptCLEPPolicyCommand.class);
         addCommandToCommandLookup(SaveTestState.class,
               SaveTestStateCommand.class);
         addCommandToCommandLookup(RecoveryPoint.class,
               RecoveryPointCommand.class);
         addCommandToCommandLookup(KeystrokeLogging.class,
               KeystrokeLoggingCommand.class);
         addCommandToCommandLookup(AudioInformation.class,
               AudioInformationCommand.class);
         // Any instruction class without a registration in this block is rejected by buildCommand
         // with a CandidateProcessException naming its type.
         addCommandToCommandLookup(SetDemographicResponse.class,
               SetDemographicResponseCommand.class);
      } catch (NoSuchMethodException e) {
         // A static initializer cannot throw checked exceptions, so the missing-constructor
         // failure is rethrown as the unchecked CandidateProcessException. The JVM then treats
         // class initialization as failed, later attempts to use this class fail as well, and no
         // command can be built at all.
         throw new CandidateProcessException(
               "TestStateProcessCommandFactory cannot create static command list",
               e);
      }
   }

   /*
    * Adds the command constructor to the command lookup list
    */
   protected static void addCommandToCommandLookup(Class instructionClass,
         Class commandClass) throws NoSuchMethodException {
      // Parameter types in the order the constructor must declare them. buildCommand passes its
      // arguments in this same order, so changing one requires changing the other.
      Class[] constructorArgType = { instructionClass, DataBundleIF.class,
            TestStateProcess.class };
      // getConstructor only finds public constructors and throws NoSuchMethodException when the
      // signature is absent. That exception is propagated to the static initializer rather than
      // leaving a null value in the map.
      commandLookup.put(instructionClass,
            commandClass.getConstructor(constructorArgType));
   }

   /**
    * 
    * @param instruction
    *           the instruction to execute
    * @param dataBundle
    *           the data bundle to use when executing the command
    * @param testStateProcess
    *           a state object that represents the system (model)
    * @return a test state process command based off the supplied instruction
    * @throws CandidateProcessException
    *            if the command for the instruction cannot be found or built
    */
   public static TestStateProcessCommand buildCommand(
         ServerInstruction instruction, DataBundleIF dataBundle,
         TestStateProcess testStateProcess) {
      // The lookup uses the runtime class, so a subclass of a registered instruction gets no
      // match. A null instruction throws NullPointerException here before any lookup.
      Constructor commandConstructor = commandLookup.get(instruction.getClass());
      if (commandConstructor == null) {
         // Null means the class was never registered; the message includes the value returned by
         // instruction.getType().
         throw new CandidateProcessException(
               "TestStateProcessCommandFactory does not have "
                     + "a command implementation for instruction "
                     + instruction.getType());
      } else {
         // Argument order matches constructorArgType in addCommandToCommandLookup: instruction,
         // data bundle, test state process. dataBundle and testStateProcess are passed through as
         // given, even when null.
         Object[] params = { instruction, dataBundle, testStateProcess };
         try {
            // A new command object is created on every call; nothing is cached beyond the
            // constructor.
            return (TestStateProcessCommand) commandConstructor
                  .newInstance(params);
         } catch (Exception e) {
            // Catches every failure of newInstance, including an exception thrown inside the
            // command's own constructor, which reflection wraps in InvocationTargetException. Each
            // is rewrapped with the original as its cause.
            throw new CandidateProcessException(
                  "TestStateProcessCommandFactory.buildCommand()", e);
         }
      }
   }
}
