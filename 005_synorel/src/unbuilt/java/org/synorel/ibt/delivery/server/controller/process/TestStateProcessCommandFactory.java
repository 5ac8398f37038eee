/*
 * Maps each server instruction class to a reflective constructor of the command class that carries
 * it out, then builds commands from that map. The static initializer registers every pairing
 * through addCommandToCommandLookup, which resolves the constructor once. Later, buildCommand
 * looks up the instruction's runtime class and invokes that constructor with the instruction, a
 * DataBundleIF and the owning TestStateProcess. The map is static and shared by every caller, so
 * the lookup is ready as soon as the class is initialized and no factory object is needed. A
 * missing constructor at registration or a missing mapping at build time both surface as
 * CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.AcceptCLEPPolicy;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.BreakLockTimeExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.EndDeliveryStep;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GetNextComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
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
 * TestStateProcessCommandFactory builds the command that carries out a
 * server instruction within a test state process.
 * <p>
 * Each instruction class is mapped to its own implementation of
 * TestStateProcessCommand. Every command needs a constructor taking the
 * instruction, a DataBundleIF and the TestStateProcess; the constructors are
 * found via reflection when the lookup is built.
 * </p>
 */
public class TestStateProcessCommandFactory implements Serializable {

	/**
	 * The lookup for command constructors...the map enables reflection.
	 */
	private static HashMap<Class, Constructor> commandConstructors =
			new HashMap<Class, Constructor>();

	/**
	 * Only static state is held, and static fields are not serialized, so the command map is
	 * rebuilt by class initialization in each JVM that loads this class rather than carried with a
	 * serialized instance.
	 */
	private static final long serialVersionUID = 4462995081172550500L;

	static {
		// All registrations share one try block, so the first command class lacking the expected
		// public constructor stops registration of every pairing after it.
		try {
			// Each call pairs an instruction class with its command. For example, this one
			// requires SendBatchCommand to have a public constructor taking (SendBatch,
			// DataBundleIF, TestStateProcess); a SendBatch reaching buildCommand then yields a new
			// SendBatchCommand.
			addCommandToCommandLookup(SendBatch.class,
					SendBatchCommand.class);
			addCommandToCommandLookup(TimerExpired.class,
					TimerExpiredCommand.class);
			addCommandToCommandLookup(UpdateTimerData.class,
					UpdateTimerDataCommand.class);
			addCommandToCommandLookup(ScoreData.class,
					ScoreDataCommand.class);
			addCommandToCommandLookup(ClientAction.class,
					ClientActionCommand.class);
			addCommandToCommandLookup(LogEvent.class,
					LogEventCommand.class);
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
			// Instruction types from the server-side package are keyed exactly like the shared
			// ones, by their class object, so buildCommand treats them no differently.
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
			addCommandToCommandLookup(SetCommitPoint.class,
					SetCommitPointCommand.class);
			addCommandToCommandLookup(SetDisplayState.class,
					SetDisplayStateCommand.class);
			addCommandToCommandLookup(ClientFailed.class,
					ClientFailedCommand.class);
			addCommandToCommandLookup(
					PrintServerLogMessage.class,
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
			addCommandToCommandLookup(
					SetIMESelect.class, SetIMESelectCommand.class);
			addCommandToCommandLookup(
					SetLanguageSelect.class, SetLanguageSelectCommand.class);
			addCommandToCommandLookup(
					RejectCLEPPolicy.class, RejectCLEPPolicyCommand.class);
			addCommandToCommandLookup(
					AcceptCLEPPolicy.class, AcceptCLEPPolicyCommand.class);
			addCommandToCommandLookup(
					SaveTestState.class, SaveTestStateCommand.class);
			addCommandToCommandLookup(
					RecoveryPoint.class, RecoveryPointCommand.class);
		} catch (NoSuchMethodException e) {
			// CandidateProcessException must be unchecked to be thrown from a static initializer.
			// It then fails class initialization with an ExceptionInInitializerError, and later
			// uses of the class in the same JVM get NoClassDefFoundError, so no command can be
			// built at all.
			throw new CandidateProcessException(
					"TestStateProcessCommandFactory cannot create static "
							+ "command list", e);
		}
	}

	/**
	 * Add a new source instruction (the key by which the map will be searched)
	 * and the command class.
	 * 
	 * Throws NoSuchMethodException if the constructor is not found.
	 * 
	 * @param instructionClass
	 *            The class of the source instruction.
	 * @param commandClass
	 *            The class of the command class to be instantiated.
	 * @throws NoSuchMethodException
	 */
	protected static void addCommandToCommandLookup(Class instructionClass,
			Class commandClass)
					throws NoSuchMethodException {
		// getConstructor matches parameter types exactly. The command's first constructor
		// parameter must be declared as precisely this instruction class, not a supertype such as
		// ServerInstruction, and the constructor must be public.
		Class[] parameterTypes = new Class[] {instructionClass,
				DataBundleIF.class, TestStateProcess.class};
		// Resolving the constructor at registration makes a wrong command class fail once, when
		// the class initializes, instead of on the first instruction of that type. A second
		// registration for the same instruction class replaces the first entry.
		commandConstructors.put(
				instructionClass,
				commandClass.getConstructor(parameterTypes));
	}

	/**
	 * Build the command specified by the instruction's class by using the
	 * constructor object obtained from the map. The constructor requires as
	 * parameters: <lt>
	 * <li>The instruction object.</li>
	 * <li>A parameter data object.</li>
	 * <li>The implementing test state process.</li>
	 * </lt> If a command implementation does not exist for a particular object
	 * an exception will be thrown.
	 * 
	 * @param instruction
	 *            The instruction to build the command for.
	 * @param dbif
	 *            The parameter data object to be used with the command.
	 * @param process
	 *            The test state process the command will be executed in.
	 * @return The specific command that will implement the instruction.
	 */
	public static TestStateProcessCommand buildCommand(
			ServerInstruction instruction,
			DataBundleIF dbif,
			TestStateProcess process) {

		// The key is the exact runtime class, so an instance of a subclass of a registered
		// instruction finds no entry and takes the else branch. A null instruction fails here with
		// NullPointerException from getClass.
		Constructor constructor =
				commandConstructors.get(instruction.getClass());
		// A null constructor means no pairing was registered for this instruction class.
		if (constructor != null) {
			// The argument order must match the parameter order fixed in
			// addCommandToCommandLookup: instruction, data bundle, then process.
			Object[] args = new Object[] {instruction, dbif, process};
			try {
				// newInstance wraps any exception thrown by the command's constructor in
				// InvocationTargetException. That exception, reflective access errors and a failed
				// cast are all caught by the handler below.
				return (TestStateProcessCommand) constructor
						.newInstance(args);
			} catch (Exception e) {
				// Every failure while constructing is rethrown as CandidateProcessException with
				// the original as its cause, so callers deal with a single exception type.
				throw new CandidateProcessException(
						"TestStateProcessCommandFactory.buildCommand()", e);
			}
		} else {
			// Reached for any instruction class not registered in the static initializer. The
			// message carries the value of instruction.getType() rather than the class name.
			throw new CandidateProcessException(
					"TestStateProcessCommandFactory does not have a "
							+ "command implementation for instruction "
							+ instruction.getType());
		}
	}

}
