/*
 * Maps a server instruction to a derived instruction through a mapper class registered for the
 * instruction's exact class. A static block registers each pair, storing the mapper's public
 * constructor that takes a TestStateProcess. Each call to buildMappingInstruction creates a new
 * mapper for the given process and returns its buildMapInstruction result. Unregistered classes
 * give null, and failures in reflection or mapping surface as CandidateProcessException.
 */
package org.synorel.ibt.delivery.server.controller.process;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AOStopTest;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.GotoComponent;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ScoreData;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TestCompleted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.TimerExpired;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.UpdateTimerData;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateInstructionPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.MoveStateItemPointer;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.utilities.common.instruction.SetItemScore;

public class InstructionMappingFactory implements Serializable
{
   /**
    * Keyed by the exact instruction class, so a subclass of a registered class is not found by
    * get. The map is filled only in the static block and is read afterwards.
    */
   private static HashMap<Class, Constructor> constructorMappings = new HashMap<Class, Constructor>();

   // Initialize the factory to map instructions
   static
   {
      try
      {
         // Several instruction types share MapInstructionDefault; registering the same instruction
         // class twice would replace its earlier constructor.
         register(TimerExpired.class, MapTimerExpired.class);
         register(UpdateTimerData.class, MapUpdateTimerData.class);
         register(ScoreData.class, MapInstructionDefault.class);
         register(ClientAction.class, MapClientAction.class);
         register(TestCompleted.class, MapInstructionDefault.class);
         register(MoveStateItemPointer.class, MapMoveStateItemPointer.class);
         register(MoveStateInstructionPointer.class, MapMoveStateInstructionPointer.class);
         register(GotoComponent.class, MapGotoComponent.class);
         register(SetItemResponse.class, MapInstructionDefault.class);
         register(ToggleItemMarked.class, MapInstructionDefault.class);
         register(AOStopTest.class, MapAOStopTest.class);
         register(SetItemScore.class, MapInstructionDefault.class);
      }
      catch (NoSuchMethodException nsme)
      {
         // Thrown during class initialization, so a missing constructor surfaces as
         // ExceptionInInitializerError on first use and makes the whole factory unusable rather
         // than failing one lookup.
         throw new CandidateProcessException(
            "InstructionMappingFactory cannot create static instruction mapping list", nsme);
      }
   }
   private static final long serialVersionUID = 2696401986314142654L;

   private InstructionMappingFactory()
   {
      // Suppress default constructor for noninstantiability
   }

   private static void register(Class instructionClass, Class mapClass) throws NoSuchMethodException
   {
      // getConstructor finds only a public constructor with exactly this single TestStateProcess
      // parameter; otherwise it throws NoSuchMethodException.
      Class[] constructorArgs =
      { TestStateProcess.class };

      constructorMappings.put(instructionClass, mapClass.getConstructor(constructorArgs));
   }

   public static ServerInstruction buildMappingInstruction(ServerInstruction instruction, TestStateProcess statecon)
   {
      Constructor constructor = constructorMappings.get(instruction.getClass());
      if (constructor != null)
      {
         Object[] constructorParams =
         { statecon };
         try
         {
            // The cast requires each mapper to extend MapInstructionBase; a mismatch is thrown
            // inside the try and wrapped like any other failure.
            MapInstructionBase mibase = (MapInstructionBase) constructor.newInstance(constructorParams);
            return mibase.buildMapInstruction(instruction);
         }
         catch (Exception e)
         {
            // Reflection errors, including a constructor's own exception wrapped in
            // InvocationTargetException, and exceptions from buildMapInstruction are all rethrown
            // as CandidateProcessException.
            throw new CandidateProcessException("InstructionMappingFactory.buildMappingInstruction()", e);
         }
      }
      // Null tells the caller that no mapping exists. For example, a GotoComponent is mapped
      // through MapGotoComponent, while an instruction of an unregistered class returns null here.
      return null;
   }
}
