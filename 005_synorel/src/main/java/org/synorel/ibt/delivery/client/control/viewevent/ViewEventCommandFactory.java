/*
 * Maps each ViewEvent to the no-argument constructor of the command that handles it and creates a
 * new command per event through reflection. The table is built once in a static initializer and
 * shared by all callers. buildCommand is static and reads only that map, so the singleton set
 * through setInstance and read through getInstance has no effect on it. An unmapped event throws
 * UnsupportedOperationException, while reflection failures are reported to
 * ErrorHandler.fatalError.
 */
package org.synorel.ibt.delivery.client.control.viewevent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.plugin.client.ViewEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewEventCommandFactory
{
    /** logger */
    private static final Logger LOG = LoggerFactory.getLogger(
            ViewEventCommandFactory.class);

    /** singleton instance */
    private static ViewEventCommandFactory instance =
                                                    new ViewEventCommandFactory();

    /** map between display events and corresponding commands */
    private static HashMap<ViewEvent, Constructor> commandLookup =
                                                                 new HashMap<ViewEvent, Constructor>();

    /**
     * Runs once when the class is initialized. getConstructor with a null parameter array looks up
     * the public no-argument constructor, so every command class listed here needs one. An event
     * left out of this table is only found at runtime, when buildCommand throws for it.
     */
    static
    {
        // IF YOU ADD VIEW EVENTS TO THE ViewEvent ENUM, YOU MUST ADD THEM HERE.
        try
        {
            // HashMap.put replaces any earlier entry for the same key, so listing an event twice
            // would silently keep only the last command.
            commandLookup.put(ViewEvent.AUDIO_CAPTURE_ENDED,
                    AudioCaptureEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.AUDIO_CAPTURE_SAVED,
                    AudioCaptureSavedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.AUDIO_CAPTURE_STARTED,
                    AudioCaptureStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.AUDIO_PLAYBACK_STARTED,
                    AudioPlaybackStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.AUDIO_PLAYBACK_ENDED,
                    AudioPlaybackEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.ITEM_DELIVERY_ENDED,
                    ItemDeliveryEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.MICROPHONE_CHECK_FAILED,
                    MicrophoneCheckFailedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.MICROPHONE_CHECK_STARTED,
                    MicrophoneCheckStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.MICROPHONE_CHECK_SUCCESS,
                    MicrophoneCheckSuccessCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.CALCULATOR_TRANSFER_ENABLED,
                    CalcTransferEnableCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.CALCULATOR_TRANSFER_DISABLED,
                    CalcTransferDisableCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.PREP_TIME_ENDED,
                    PrepTimeEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.PREP_TIME_STARTED,
                    PrepTimeStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.RENDER_ENDED,
                    RenderEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.RENDER_STARTED,
                    RenderStartedCommand.class
                            .getConstructor((Class[]) null));
            // SetLeaderEndedCommand expects the current instruction to be a DisplaySetLeader when
            // this event arrives.
            commandLookup.put(ViewEvent.SET_LEADER_ENDED,
                    SetLeaderEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.UNINTERRUPTABLE_SECTION_ENDED,
                    UninterrubtableSectionEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.UNINTERRUPTABLE_SECTION_STARTED,
                    UninterrubtableSectionStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_ENDED,
                    UninterrubtableSectionTimedEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.UNINTERRUPTABLE_SECTION_TIMED_STARTED,
                    UninterrubtableSectionTimedStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.ADMIN_OVERRIDE_STARTED,
                    AdminOverrideStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.ADMIN_OVERRIDE_ENDED,
                    AdminOverrideEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.ADMIN_OVERRIDE_OPTION_SELECTED,
                    AdminOverrideOptionSelectedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.ADMIN_OVERRIDE_CANCELLED,
                    AdminOverrideCancelledCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.CANDIDATE_INFO_DIALOG_DISMISSED,
                    CandidateInfoDialogDismissedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.AI_SELECT_ENDED,
                    AiSelectEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.IME_SELECT_ENDED,
                    IMESelectEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.DI_SELECT_ENDED,
                    DiSelectEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.MAJOR_SELECT_ENDED,
                    MajorSelectEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.CLEP_POLICY_SCREENS_ENDED,
                    ClepPolicyScreensEndedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.CLEP_POLICY_SCREENS_REJECTED,
                    ClepPolicyScreensRejectedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.PAUSE_TIME_STARTED,
                    PauseTimeStartedCommand.class
                            .getConstructor((Class[]) null));
            commandLookup.put(ViewEvent.PAUSE_TIME_ENDED,
                    PauseTimeEndedCommand.class
                            .getConstructor((Class[]) null));
            // Any event added below this entry is also covered by the single try block, so one
            // failed lookup stops every later put.
            commandLookup.put(ViewEvent.HYPERLINK_SCREEN_DISPLAYED,
                    HyperlinkScreenDisplayedCommand.class
                            .getConstructor((Class[]) null));
        }
        catch (NoSuchMethodException nsme)
        {
        	// A NoSuchMethodException ends the whole block at the failing put, so the events after
        	// it stay unmapped; the error goes to ErrorHandler.fatalError.
        	ErrorHandler.fatalError(
                    "ViewEventCommandFactory: Cannot create static command mapping list",
                    nsme);
        }

    }

    /**
     * 
     * no-argument constructor
     */
    public ViewEventCommandFactory()
    {}

    private static void setInstanceStatic(
            final ViewEventCommandFactory viewEventCommandFactory)
    {
        instance = viewEventCommandFactory;
    }

    private static ViewEventCommandFactory getInstanceStatic()
    {
        return instance;
    }

    /**
     * setInstance and getInstance are protected pass-throughs to the private static accessors and
     * only swap the stored instance.
     */
    protected static void setInstance(
            final ViewEventCommandFactory viewEventCommandFactory)
    {
        setInstanceStatic(viewEventCommandFactory);
    }

    protected static ViewEventCommandFactory getInstance()
    {
        return getInstanceStatic();
    }

    /**
     * 
     * given an item display event generates the command object that handles
     * processing for the event
     * 
     * @param itemDisplayEvent
     *            item display event
     * @return ViewEventCommand command implementation for the event
     * @throws UnsupportedOperationException
     *             if not supported - this is a fatal error in item delivery as
     *             it represents an implementation error for the client runtime
     *             engine
     */
    public static ViewEventCommand buildCommand(
            ViewEvent itemDisplayEvent)
    {
        LOG.debug("Building command for item display event {}",
                itemDisplayEvent);
        // The method returns null when the constructor call throws and ErrorHandler.fatalError
        // returns normally.
        ViewEventCommand command = null;

        // HashMap.get gives null for a null event as well as for an unmapped one, and both lead to
        // the UnsupportedOperationException below.
        Constructor itemDisplayEventControllerConstructor =
                                                          commandLookup.get(itemDisplayEvent);
        if (itemDisplayEventControllerConstructor != null)
        {
            try
            {
                // newInstance with a null argument array calls the no-argument constructor, so
                // each event gets a fresh command object.
                command = (ViewEventCommand) itemDisplayEventControllerConstructor
                        .newInstance((Object[]) null);
            }
            catch (Exception e)
            {
                // Catches any reflective failure, including an exception thrown inside the
                // command's constructor, which reflection wraps in an InvocationTargetException.
                ErrorHandler.fatalError("ViewEventCommandFactory.buildCommand",
                        e);
            }
        }
        else
        {
            // Thrown directly instead of through fatalError; ViewEventExecuter turns it into a
            // ControllerException for its caller.
            throw new UnsupportedOperationException(
                    "ViewEventCommandFactory does not have a command implemenatation for event "
                            + itemDisplayEvent);
        }

        return command;
    }

    /**
     * returns the item display event-command look up table
     * 
     * @return the hashmap implementing item display event-command mapping
     */
    static HashMap<ViewEvent, Constructor> getCommandLookup()
    {
        // Returns the live map rather than a copy, so a caller in this package that changes it
        // changes what buildCommand produces.
        return commandLookup;
    }
}
