/*
 * Maps each instruction class to the public one-argument constructor of its command class and
 * builds commands by reflection. The static initializer fills the table once when the class is
 * loaded, through addMappingToCommandLookup. buildCommand looks up the instruction's exact runtime
 * class, calls the stored constructor with the instruction and hands the new command to the
 * replaceable factory instance's postBuild hook. An instruction class with no entry makes
 * buildCommand throw a RuntimeException that names the instruction type.
 */
package org.synorel.ibt.delivery.client.command;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AskServer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CancelTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CheckClientEvent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientEventOverride;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.CommitAll;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissADABreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissCalculator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissSectionSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DismissUnscheduledBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADABreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayADAOptions;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayAISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayCalculator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayCandidateInfoDialog;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayClepPolicyScreens;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayComponent;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDISelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayDir;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayGIS;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayHelp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayIMESelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMajorFieldSelect;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayMessage;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySectionSummary;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySelectedReviewItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplaySetLeader;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayUnscheduledBreak;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayVolumeControl;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ForceLRCFailover;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItemWait;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToPreviousItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.NoOp;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.PauseAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.PauseTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResetCurrentItemUI;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResumeAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ResumeTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionEnd;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SectionStart;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetCandidateAnswer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetCorrectAnswer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetHeartbeatPeriod;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.SetSystemProperties;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartAllTimers;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.StartTimer;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleCalculator;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ToggleTimerDisplay;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UIInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.UploadLog;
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
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetAOGroupInCurrentItem;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemResponse;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.SetItemSeen;
import org.synorel.ibt.delivery.common.instruction.stateinstruction.ToggleItemMarked;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientCommandFactory
{
  /**
   * The <code>Log</code> instance for this application.
   */
  private static final Logger LOG =
    LoggerFactory.getLogger(ClientCommandFactory.class);

  /**
   * Used only to dispatch postBuild; setInstance can replace it so that a subclass's hook runs for
   * every later build.
   */
  private static ClientCommandFactory _instance = new ClientCommandFactory();

  /**
   * Keys are exact instruction classes and values are constructors taking that class; lookups
   * never walk superclasses.
   */
  private static HashMap<Class, Constructor> _commandLookup = new HashMap<Class, Constructor>();

  /**
   * Scratch array of one slot, overwritten by each addMappingToCommandLookup call before it is
   * passed to getConstructor.
   */
  private static Class[] _constructorArgType = new Class[1];

  /**
   * Runs once at class initialization. Every entry needs its command class to declare a public
   * constructor whose single parameter type is exactly the instruction class, e.g.
   * NoOpCommand(NoOp). The first entry that lacks one throws NoSuchMethodException out of this
   * try, so that entry and every entry after it are left out of the table.
   */
  static
  {
    try
    {
      // Instructions from the stateinstruction and clientinstruction packages share one table and
      // are built the same way. Apart from the failure case above, the order of entries has no
      // effect on lookup.
      addMappingToCommandLookup(AddAdminOverrideGroup.class,
        AddAdminOverrideGroupCommand.class);

      addMappingToCommandLookup(AddHelpGroup.class,
        AddHelpGroupCommand.class);

      addMappingToCommandLookup(AddItem.class,
        AddItemCommand.class);

      addMappingToCommandLookup(AddReviewGroup.class,
        AddReviewGroupCommand.class);

      addMappingToCommandLookup(AddReferenceGroup.class,
              AddReferenceGroupCommand.class);

      addMappingToCommandLookup(AskServer.class,
        AskServerCommand.class);

      addMappingToCommandLookup(CancelTimer.class,
        CancelTimerCommand.class);

      addMappingToCommandLookup(CancelAllTimers.class,
            CancelAllTimersCommand.class);

      addMappingToCommandLookup(CheckClientEvent.class,
        CheckClientEventCommand.class);

      addMappingToCommandLookup(DisplayItem.class,
        DisplayItemCommand.class);

      addMappingToCommandLookup(DisplayComponent.class,
        DisplayComponentCommand.class);

      addMappingToCommandLookup(DisplayGIS.class,
        DisplayGISCommand.class);

      addMappingToCommandLookup(DisplayReview.class,
        DisplayReviewCommand.class);

      addMappingToCommandLookup(EnableInstruction.class,
        EnableInstructionCommand.class);

      addMappingToCommandLookup(EnableInstructionType.class,
        EnableInstructionTypeCommand.class);

      addMappingToCommandLookup(EnableItem.class,
        EnableItemCommand.class);

      addMappingToCommandLookup(MoveStateInstructionPointer.class,
        MoveStateInstructionPointerCommand.class);

      addMappingToCommandLookup(MoveStateItemPointer.class,
        MoveStateItemPointerCommand.class);

      // Even an instruction that does nothing needs an entry here; without one, buildCommand
      // throws instead of returning a command.
      addMappingToCommandLookup(NoOp.class,
        NoOpCommand.class);

      addMappingToCommandLookup(PauseTimer.class,
        PauseTimerCommand.class);

      addMappingToCommandLookup(ReplaceInstruction.class,
        ReplaceInstructionCommand.class);

      addMappingToCommandLookup(ResumeTimer.class,
        ResumeTimerCommand.class);

      addMappingToCommandLookup(ServerCallback.class,
        ServerCallbackCommand.class);

      addMappingToCommandLookup(SetHeartbeatPeriod.class,
        SetHeartbeatPeriodCommand.class);

      addMappingToCommandLookup(SetItemSeen.class,
        SetItemSeenCommand.class);

      addMappingToCommandLookup(SetItemResponse.class,
        SetItemResponseCommand.class);

      addMappingToCommandLookup(Shutdown.class,
        ShutdownCommand.class);

      addMappingToCommandLookup(StartAllTimers.class,
            StartAllTimersCommand.class);

      addMappingToCommandLookup(StartTimer.class,
        StartTimerCommand.class);

      addMappingToCommandLookup(ToggleItemMarked.class,
        ToggleItemMarkedCommand.class);

      // The key is UIInstruction itself. An instruction whose runtime class is a subclass of it
      // would not match, because lookup uses getClass().
      addMappingToCommandLookup(UIInstruction.class,
        UICommand.class);

      // MoveToNextItem and MoveToNextItemWait are separate keys, because an exact-class lookup
      // never falls back from one class to a related one.
      addMappingToCommandLookup(MoveToNextItem.class,
        MoveToNextItemCommand.class);

      addMappingToCommandLookup(MoveToNextItemWait.class,
        MoveToNextItemWaitCommand.class);

      addMappingToCommandLookup(MoveToPreviousItem.class,
        MoveToPreviousItemCommand.class);

      addMappingToCommandLookup(DisplayCalculator.class,
        DisplayCalculatorCommand.class);

      addMappingToCommandLookup(DisplayVolumeControl.class,
              DisplayVolumeControlCommand.class);

      addMappingToCommandLookup(DisplayDir.class,
        DisplayDirCommand.class);

      addMappingToCommandLookup(DisplayMessage.class,
        DisplayMessageCommand.class);

      addMappingToCommandLookup(ResetCurrentItemUI.class,
        ResetCurrentItemUICommand.class);

      addMappingToCommandLookup(RedisplayCurrentItem.class,
        RedisplayCurrentItemCommand.class);

      addMappingToCommandLookup(DisplaySetLeader.class,
        DisplaySetLeaderCommand.class);

      addMappingToCommandLookup(ReturnToWhereIWas.class,
        ReturnToWhereIWasCommand.class);

      addMappingToCommandLookup(DisplayHelp.class,
        DisplayHelpCommand.class);

      addMappingToCommandLookup(ClientEventOverride.class,
        ClientEventOverrideCommand.class);

      addMappingToCommandLookup(DisplaySelectedReviewItem.class,
        DisplaySelectedReviewItemCommand.class);

      addMappingToCommandLookup(SetAOGroupInCurrentItem.class,
        SetAOGroupInCurrentItemCommand.class);

      addMappingToCommandLookup(ItemTokenOverride.class,
        ItemTokenOverrideCommand.class);

      // Each display and dismiss instruction for a break kind needs its own entry, even when both
      // sides concern the same break.
      addMappingToCommandLookup(DisplayBreak.class,
        DisplayBreakCommand.class);

      addMappingToCommandLookup(DismissBreak.class,
              DismissBreakCommand.class);

      addMappingToCommandLookup(DisplayUnscheduledBreak.class,
              DisplayUnscheduledBreakCommand.class);

      addMappingToCommandLookup(DismissUnscheduledBreak.class,
              DismissUnscheduledBreakCommand.class);

      addMappingToCommandLookup(DisplayADABreak.class,
              DisplayADABreakCommand.class);

      addMappingToCommandLookup(DismissADABreak.class,
              DismissADABreakCommand.class);

      addMappingToCommandLookup(CommitAll.class,
        CommitAllCommand.class);

      addMappingToCommandLookup(UploadLog.class,
        UploadLogCommand.class);

      addMappingToCommandLookup(SetSystemProperties.class,
        SetSystemPropertiesCommand.class);

      addMappingToCommandLookup(DisplayADAOptions.class,
        DisplayADAOptionsCommand.class);

      addMappingToCommandLookup(SectionStart.class,
              SectionStartCommand.class);

	  // New instruction types are added as one more call in this block; the command class must
	  // meet the constructor rule described above.
	  addMappingToCommandLookup(SectionEnd.class,
              SectionEndCommand.class);

	  addMappingToCommandLookup(ForceLRCFailover.class,
    		  ForceLRCFailoverCommand.class);

	  addMappingToCommandLookup(ToggleCalculator.class,
	    	  ToggleCalculatorCommand.class);

	  addMappingToCommandLookup(ToggleTimerDisplay.class,
	    	  ToggleTimerDisplayCommand.class);
      
      addMappingToCommandLookup(DismissCalculator.class,
	    	  DismissCalculatorCommand.class);

      addMappingToCommandLookup(PauseAllTimers.class,
              PauseAllTimersCommand.class);

      addMappingToCommandLookup(ResumeAllTimers.class,
              ResumeAllTimersCommand.class);

      addMappingToCommandLookup(DisplayCandidateInfoDialog.class,
              DisplayCandidateInfoDialogCommand.class);
      
      addMappingToCommandLookup(AddCacheList.class,
    		  AddCacheListCommand.class);
      
      addMappingToCommandLookup(AddClientEvent.class,
    		  AddClientEventCommand.class);
      
      addMappingToCommandLookup(AddItemToken.class,
    		  AddItemTokenCommand.class);

      addMappingToCommandLookup(DisplayAISelect.class,
              DisplayAISelectCommand.class);

      addMappingToCommandLookup(DisplayDISelect.class,
              DisplayDISelectCommand.class);

      addMappingToCommandLookup(DisplayIMESelect.class,
              DisplayIMESelectCommand.class);

      addMappingToCommandLookup(DisplayMajorFieldSelect.class,
              DisplayMajorFieldSelectCommand.class);
      
      addMappingToCommandLookup(DisplayClepPolicyScreens.class,
    		  DisplayClepPolicyScreensCommand.class);

      addMappingToCommandLookup(AddInstruction.class,
    		  AddInstructionCommand.class);
      
      addMappingToCommandLookup(SetCorrectAnswer.class,
    		  SetCorrectAnswerCommand.class);

      addMappingToCommandLookup(SetCandidateAnswer.class,
    		  SetCandidateAnswerCommand.class);

      addMappingToCommandLookup(DisplaySectionSummary.class,
              DisplaySectionSummaryCommand.class);

      addMappingToCommandLookup(DismissSectionSummary.class,
              DismissSectionSummaryCommand.class);
    }
    catch (NoSuchMethodException e)
    {
      // Mappings added before the failing entry stay in the table.
      ErrorHandler.fatalError("ClientCommandFactory: Cannot create static command mapping list", e);
    }
  } // static init

  /**
   * Stores the constructor under inst. A second call for the same instruction class replaces the
   * earlier entry, so the later mapping wins. getConstructor sees only public constructors whose
   * parameter types match exactly; otherwise it throws NoSuchMethodException.
   */
  protected static void addMappingToCommandLookup(Class inst, Class cmd)
    throws NoSuchMethodException
  {
    _constructorArgType[0] = inst;
    _commandLookup.put(inst, cmd.getConstructor(_constructorArgType));
  }

  /**
   * A null instruction throws NullPointerException at the getClass call in the first log line,
   * before any lookup.
   */
  public static ClientCommand buildCommand(ClientInstruction i)
  {
    LOG.debug("Building command for instruction {}", i.getClass().getSimpleName());

    // The lookup uses the exact runtime class, e.g. a CommitAll instance finds the
    // CommitAllCommand(CommitAll) constructor.
    Constructor constructor = _commandLookup.get(i.getClass());

    if (constructor != null)
    {
      ClientCommand command = null;

      // The one-element array becomes the constructor's single argument when it is passed to
      // newInstance.
      Object[] constructArgs = new Object[1];
      constructArgs[0] = i;

      try
      {
        // If the constructor throws, the exception arrives wrapped in InvocationTargetException;
        // that, and a ClassCastException, are both caught below and passed to fatalError.
        command = (ClientCommand) constructor.newInstance(constructArgs);
        LOG.info("Built command {} for instruction {}",
          command.getClass().getSimpleName(), i.getClass().getSimpleName());
      } // try
      catch (Exception e)
      {
        ErrorHandler.fatalError("ClientCommandFactory.build", e);
      } // catch
      // Calls the hook on the current factory instance, not on this class, so an instance
      // installed through setInstance can adjust each new command.
      _instance.postBuild(command);

      return command;
    } // if
    else
    {
      // The message uses the instruction's type code, not its class name.
      throw new RuntimeException("ClientCommandFactory does not have a command implemenatation for instruction " +
                                 i.getType());
    } // else

  } // buildCommand()

  /**
   * Non-static and package-private, so a subclass instance installed with setInstance can override
   * it.
   */
  void postBuild(ClientCommand cc)
  {
  }

  /**
   * Affects every buildCommand call made after it, because _instance is static.
   */
  static void setInstance(ClientCommandFactory factory)
  {
    _instance = factory;

  } // setInstance()

  static ClientCommandFactory getInstance()
  {
    return _instance;
  }
} // ClientCommandFactory
