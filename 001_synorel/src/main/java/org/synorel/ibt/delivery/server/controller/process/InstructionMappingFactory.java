/*
 * Maps each incoming instruction class to a mapper that rewrites it before the test state process
 * acts on it. A static table is filled once when the class loads. For each supported instruction
 * class it stores the public constructor of a MapInstructionBase subclass that takes a
 * TestStateProcess. buildMappingInstruction looks up the exact runtime class and constructs a
 * fresh mapper bound to the given process. It returns whatever that mapper builds: the same
 * instruction, a replacement or null. An unregistered class also yields null, so a null result
 * covers both an unknown instruction and one a mapper chose to drop.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.KeystrokeLogging;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.SetTerminationCode;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;

/**
 * This class encapsulates the list of mapping instructions (client instructions mapped to server instructions).
 *
 * It provides publicly accessible methods to retrieve the mapping instructions for a specified client instruction
 */
public class InstructionMappingFactory implements Serializable {
    /**
     * Keyed by exact instruction class, so subclasses of a registered class are not matched,
     * because the lookup uses getClass(). The table is written only during static initialisation.
     */
    private static HashMap<Class, Constructor> instructionLookup = new HashMap<>();
    private static final long serialVersionUID = 2696401986314142654L;

    /**
     * Static list of mapping instruction constructors.
     */
    static {

        // Every mapper class needs a public constructor taking exactly one TestStateProcess. If
        // any lacks it, getConstructor throws and class initialisation fails, leaving no mapping
        // available at all.
        try {
            // Global
            addMappingToInstructionLookup (TimerExpired.class, MapTimerExpired.class);
            addMappingToInstructionLookup (UpdateTimerData.class, MapUpdateTimerData.class);
            // Classes mapped to MapInstructionDefault pass through unchanged; only those with a
            // dedicated mapper are rewritten or filtered out.
            addMappingToInstructionLookup (ScoreData.class, MapInstructionDefault.class);
            addMappingToInstructionLookup(ClientAction.class, MapClientAction.class);
            addMappingToInstructionLookup(TestCompleted.class, MapInstructionDefault.class);
            // Move
            addMappingToInstructionLookup (MoveStateItemPointer.class, MapMoveStateItemPointer.class);
            addMappingToInstructionLookup (MoveStateInstructionPointer.class, MapMoveStateInstructionPointer.class);
            addMappingToInstructionLookup (GotoComponent.class, MapGotoComponent.class);
            // Response
            addMappingToInstructionLookup (SetItemResponse.class, MapInstructionDefault.class);
            addMappingToInstructionLookup(ToggleItemMarked.class, MapInstructionDefault.class);
            addMappingToInstructionLookup(AOStopTest.class, MapAOStopTest.class);
            addMappingToInstructionLookup(SetItemScore.class, MapInstructionDefault.class);
            //Recovery
            addMappingToInstructionLookup(RecoveryPoint.class, MapRecoveryPoint.class);
            addMappingToInstructionLookup(KeystrokeLogging.class, MapInstructionDefault.class);
            // Termination code
            addMappingToInstructionLookup(SetTerminationCode.class, MapSetTerminationCode.class);
        }
        catch (NoSuchMethodException nsmExp) {
            // Wraps the reflection failure so its cause identifies the constructor that could not
            // be found.
            throw new CandidateProcessException("InstructionMappingFactory cannot create static instruction mapping list",
                                                nsmExp);
        }
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private InstructionMappingFactory () {
    }


    /**
     * Adds specified instruction and corresponding mapping class constructor to map table.
     *
     * @param instructionClass instruction class
     * @param buildInstructionClass mapping class for the instruction
     * @throws NoSuchMethodException
     */
    private static void addMappingToInstructionLookup(Class instructionClass,
                                                      Class buildInstructionClass)
    throws NoSuchMethodException {
        // The signature is fixed to a single TestStateProcess argument, matching the
        // MapInstructionBase constructor. Registering the same instruction class twice keeps only
        // the later mapper, since HashMap.put overwrites.
        Class[] constructorArgType = {TestStateProcess.class};
        instructionLookup.put(instructionClass, buildInstructionClass.getConstructor(constructorArgType));
    }


    /**
     * Builds the Mapping Instruction for the specified client instruction
     * @param inst client/server instruction
     * @param testStateProcess <br> Test State Process (manager)
     * @return instruction A mapped instruction, or null if no mapping exists
     */
    public static ServerInstruction buildMappingInstruction(ServerInstruction inst, TestStateProcess testStateProcess) {

        MapInstructionBase instance;
        // Exact-class lookup. For example, a SetItemResponse resolves to the MapInstructionDefault
        // constructor, while LogEvent is not registered and falls through to return null.
        Constructor builderConstructor = instructionLookup.get(inst.getClass());
        if (builderConstructor != null) {
            Object[] params = new Object[1];
            params[0] = testStateProcess;
            try {
                // A new mapper is created per call, so mappers keep nothing between instructions
                // except what they read from or write to the TestStateProcess.
                instance = (MapInstructionBase) builderConstructor.newInstance(params);
                return instance.buildMapInstruction(inst);
            } catch (Exception e) {
                // Any failure, whether from reflective construction or thrown inside
                // buildMapInstruction, is rethrown as CandidateProcessException.
                throw new CandidateProcessException("InstructionMappingFactory.buildMappingInstruction()", e);
            }
        }
        return null;
    }
}
