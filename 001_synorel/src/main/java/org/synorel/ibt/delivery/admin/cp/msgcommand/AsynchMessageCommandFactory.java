/*
 * Maps each asynchronous message class to the public constructor of the command that handles it,
 * then runs that command. The static block fills the shared map once, when the class loads,
 * through addCommandToCommandLookup. executeCommand looks up the message's runtime class and
 * builds the command with the message and the cache proxy. It then calls only the command's
 * commandSpecificExecute step; the pre and post hooks are not run. A message class with no entry
 * is logged and rejected with an exception.
 */
package org.synorel.ibt.delivery.admin.cp.msgcommand;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.synorel.ibt.delivery.admin.common.PostTestCenterStaffActionMsg;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.AsyncXbtUploadLogMsg;
import org.synorel.ibt.delivery.admin.common.message.AsynchMessage;
import org.synorel.ibt.delivery.admin.common.message.ClepRosterCandidateMsg;
import org.synorel.ibt.delivery.admin.common.message.DataPersistMsg;
import org.synorel.ibt.delivery.admin.common.message.DeleteSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.IASSecondaryDataMsg;
import org.synorel.ibt.delivery.admin.common.message.LaunchTestMsg;
import org.synorel.ibt.delivery.admin.common.message.LaunchTestWithTokenMsg;
import org.synorel.ibt.delivery.admin.common.message.PersistIasTokenMsg;
import org.synorel.ibt.delivery.admin.common.message.PersistSecurePasswordMsg;
import org.synorel.ibt.delivery.admin.common.message.PostCandidateBiometricsMsg;
import org.synorel.ibt.delivery.admin.common.message.PostCandidatePhotoMsg;
import org.synorel.ibt.delivery.admin.common.message.PostHDInfoMsg;
import org.synorel.ibt.delivery.admin.common.message.PostLogMsg;
import org.synorel.ibt.delivery.admin.common.message.PostStatusMsg;
import org.synorel.ibt.delivery.admin.common.message.SetTestLaunchedMsg;
import org.synorel.ibt.delivery.admin.common.message.SetTestScoreMsg;
import org.synorel.ibt.delivery.admin.common.message.ShowDisconnectedPasswdButtonMsg;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.StopActiveCandidatesMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateProgramAdminMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateProgramAdminStatusMsg;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNRoster;
import org.synorel.ibt.delivery.admin.common.message.UpdateSTNStatus;
import org.synorel.ibt.delivery.admin.common.message.UpdateStaffRoster;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynchMessageCommandFactory
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AsynchMessageCommandFactory.class);

    /**
     * Keyed by the exact message class. A subclass of a registered message is not matched and is
     * treated as unregistered.
     */
    private static HashMap<Class, Constructor> commandLookup =
        new HashMap<Class, Constructor>();

    /**
     * Registrations run in the order listed. Each pair needs a command constructor taking the
     * message class and CacheProxyMode5 exactly.
     */
    static
    {
        try
        {
            addCommandToCommandLookup
                ( IASSecondaryDataMsg.class, IASSecondaryDataMsgCommand.class );

            addCommandToCommandLookup
                ( PostStatusMsg.class, PostStatusMsgCommand.class );

            addCommandToCommandLookup
                ( PostLogMsg.class, PostLogMsgCommand.class );

            addCommandToCommandLookup
                ( PostTestCenterStaffActionMsg.class,
                  PostTestCenterStaffActionMsgCommand.class );

            addCommandToCommandLookup
                ( LaunchTestMsg.class, LaunchTestMsgCommand.class );

            addCommandToCommandLookup
                ( StatusAlertMsg.class, StatusAlertMsgCommand.class );

            addCommandToCommandLookup
                ( ClepRosterCandidateMsg.class, ClepRosterCandidateMsgCommand.class );

            addCommandToCommandLookup
                ( AdminAlertMsg.class, AdminAlertMsgCommand.class );

            addCommandToCommandLookup
                ( UpdateProgramAdminMsg.class, UpdateProgramAdminMsgCommand.class );

            addCommandToCommandLookup
                ( UpdateProgramAdminStatusMsg.class, UpdateProgramAdminStatusMsgCommand.class );

            addCommandToCommandLookup
                ( DataPersistMsg.class, DataPersistMsgCommand.class );

            addCommandToCommandLookup
                ( UpdateSTNRoster.class, UpdateSTNRosterCommand.class );

            addCommandToCommandLookup
                ( UpdateStaffRoster.class, UpdateStaffRosterCommand.class );

            addCommandToCommandLookup
                ( DeleteSTNRoster.class, DeleteSTNRosterCommand.class );

            addCommandToCommandLookup
                ( SetTestLaunchedMsg.class, SetTestLaunchedMsgCommand.class );
                
            addCommandToCommandLookup
                ( SetTestScoreMsg.class, SetTestScoreMsgCommand.class );

            addCommandToCommandLookup
                ( PostHDInfoMsg.class, PostHDInfoMsgCommand.class );
                
            addCommandToCommandLookup
                ( UpdateSTNStatus.class, UpdateSTNStatusCommand.class );

            addCommandToCommandLookup
                ( AsyncXbtUploadLogMsg.class, AsyncXbtUploadLogMsgCommand.class );
            
            addCommandToCommandLookup
                ( LaunchTestWithTokenMsg.class, LaunchTestWithTokenMsgCommand.class );
            
            addCommandToCommandLookup
                ( PersistIasTokenMsg.class, PersistIasTokenMsgCommand.class );

            addCommandToCommandLookup
              ( ShowDisconnectedPasswdButtonMsg.class, ShowDisconnectedPasswdButtonMsgCommand.class );
              
            addCommandToCommandLookup
              ( PersistSecurePasswordMsg.class, PersistSecurePasswordMsgCommand.class );

            addCommandToCommandLookup
              ( StopActiveCandidatesMsg.class, StopActiveCandidatesMsgCommand.class );
              
            addCommandToCommandLookup
              ( PostCandidatePhotoMsg.class, PostCandidatePhotoMsgCommand.class );
              
            addCommandToCommandLookup
              ( PostCandidateBiometricsMsg.class, PostCandidateBiometricsMsgCommand.class );              
        }
        catch (NoSuchMethodException e)
        {
            LOGGER.error("Cannot create static command list", e);
        }
    }

    /**
     * Resolves the constructor now, at registration, rather than at dispatch. A command class
     * without a public (instructionClass, CacheProxyMode5) constructor fails here with
     * NoSuchMethodException. A second registration for the same message class replaces the first.
     */
    protected static void addCommandToCommandLookup(Class instructionClass, Class commandClass)
            throws NoSuchMethodException
    {
        Class[] constructorArgType = new Class[] {instructionClass, CacheProxyMode5.class};

        commandLookup.put(instructionClass, commandClass.getConstructor(constructorArgType));
    }

    /**
     * Errors thrown while constructing the command propagate to the caller, along with anything
     * thrown by its execute step. For example, a PostLogMsg builds a PostLogMsgCommand and runs
     * its commandSpecificExecute.
     */
    public static void executeCommand(AsynchMessage msg, CacheProxyMode5 cacheProxy)
            throws Exception
    {
        Constructor commandConstructor = getCommandConstructor(msg);
        if (commandConstructor != null)
        {
            // The argument order must match the registered signature: message first, cache proxy
            // second.
            Object[] params = new Object[] {msg, cacheProxy};
            AsynchMessageCommand command =
                    (AsynchMessageCommand) commandConstructor.newInstance(params);

            command.commandSpecificExecute();
        }
        else
        {
            LOGGER.error(
                    "Unable to execute command of type '{}' because we do not have an associated command object",
                    msg.getClass().toString());

            // The exception text includes the message's toString, while the log line above names
            // only its class.
            throw new Exception("No command implementation for: " + msg);
        }
    }

    /**
     * Returns null for any message class that was never registered or whose registration was
     * skipped.
     */
    static Constructor getCommandConstructor(AsynchMessage msg)
    {
        return commandLookup.get(msg.getClass());
    }
}
