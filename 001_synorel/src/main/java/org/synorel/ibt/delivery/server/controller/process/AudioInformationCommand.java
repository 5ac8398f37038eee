/*
 * Copies the audio and video device settings carried by an AudioInformation instruction onto the
 * candidate's stored appointment record and saves it. It returns early when the candidate manager
 * is writing results to XML or is null. It then reloads the appointment through ServerUtility's
 * result access session by candidate id and registration system id. On that copy it sets device
 * names, vendor/device ids, last-update dates and USB flags, then calls createOrUpdateAppointment.
 * A missing appointment is logged as an error, and exceptions inside the update block are caught
 * and logged.
 */
package org.synorel.ibt.delivery.server.controller.process;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.AudioInformation;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcess;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioInformationCommand extends TestStateProcessCommand
{
    private static final long serialVersionUID = 104295997212803852L;

    private static final Logger Log = LoggerFactory.getLogger(AudioInformationCommand.class);

    public AudioInformationCommand(final AudioInformation instruction, final DataBundleIF dataBundle, final TestStateProcess testStateProcess)
    {
        super(instruction, dataBundle, testStateProcess);
    }

    @Override
    protected void commandSpecificExecute()
    {
	// The constructor accepts only an AudioInformation, so the stored instruction can be cast back
	// to it.
	final AudioInformation serverInst = (AudioInformation) getInstruction();
        TestAppointmentData testAptData= null;
        final CandidateManagerProcess cm = getTestStateProcess().getCandidateManager();
        // Device updates are ignored while results are being written to XML. Without a candidate
        // manager the appointment cannot be looked up, so the instruction is not processed.
        if (cm != null && cm.isWriteResultToXML())
        {
            Log.info("AudioInformation will not be processed while generating xml cadidateID={}", cm.getTestAppointmentData().getCandidateId());
            return;
        }
        // Checked after the XML test because that test already handles a non-null manager;
        // reaching here with null means nothing can be looked up.
        if (cm == null)
        {
            Log.error("AudioInformation cannot be processed without a candidate manager cadidateID={}", serverInst.getCandidateId());
            return;
        }

        // A fresh copy of the appointment data is needed to persist the audio information
        testAptData = ServerUtility.getResult1AccessTestSession().getAppointmentData(
                	cm.getTestAppointmentData().getCandidateId(),
                	cm.getTestAppointmentData().getRegistrationSystemId(), false);
	    		Log.info("AudioInformation for apptmnt={} Regsys={} from CandidateManagerProcess in executionmode",
		                	cm.getTestAppointmentData().getCandidateId(),
		                	cm.getTestAppointmentData().getRegistrationSystemId(), cm.getProcessData().getServerExecutionMode());
	    Log.info("AudioInformation*****************usbflag changes in" + serverInst.myServerInstructionToString());
        // Only the update is inside this try; the reload above runs outside it, so exceptions from
        // getAppointmentData reach the caller.
        try
        {
            if (testAptData != null)
            {
                // Device names, vendor/device ids and update dates are copied exactly as sent,
                // including null values.
                testAptData.setDefaultAudioInputDevice(serverInst.getDefaultAudioInputDevice());
                testAptData.setDefaultAudioOutputDevice(serverInst.getDefaultAudioOutputDevice());
                testAptData.setInptVendIdDeviceId(serverInst.getInptVendIdDeviceId());
                testAptData.setOutptVendIdDeviceId(serverInst.getOutptVendIdDeviceId());
                testAptData.setDefaultVideoInputDevice(serverInst.getDefaultVideoInputDevice());
                testAptData.setInptDeviceLastUpdDate(serverInst.getInptDeviceLastUpdDate());
                testAptData.setOutptDeviceLastUpdDate(serverInst.getOutptDeviceLastUpdDate());
                Boolean inpusbFlag = null;
                Boolean outusbFlag = null;

                // The USB flags arrive as strings. A null string leaves the local flag null, and
                // the appointment's flag is then set to null rather than kept at its earlier
                // value.
                if (serverInst.isActiveInputUsbFlag() != null)
                {
                 inpusbFlag = convertUSBToBoolean(serverInst.isActiveInputUsbFlag());
                }

                if(serverInst.isActiveOutputUsbFlag() != null)
                {
                 outusbFlag = convertUSBToBoolean(serverInst.isActiveOutputUsbFlag());
                }
                testAptData.setActiveInputUsbFlag(inpusbFlag);
                testAptData.setActiveOutputUsbFlag(outusbFlag);
                Log.info("Trying to create or update apntmt data - inpusbFlag={},outusbFlag={}", inpusbFlag, outusbFlag);
                Log.info("Trying to create or update apntmt data - status = {}, DefaultAudioInput = {} ,inpusbFlag={},outusbFlag={}", testAptData.getStatusCode(), serverInst.getDefaultAudioInputDevice(), testAptData.isActiveInputUsbFlag(), testAptData.isActiveOutputUsbFlag());

                Log.info("AudioInformation testAptData for apptmnt={} InptDeviceLastUpdDate={} OutptDeviceLastUpdDate={},serverInst.isActiveInputUsbFlag={}",
                    testAptData.getCandidateId(), testAptData.getInptDeviceLastUpdDate(),
                    testAptData.getOutptDeviceLastUpdDate(), serverInst.isActiveInputUsbFlag(), serverInst.isActiveOutputUsbFlag());


                     // Saves the reloaded record with the new device fields; all other fields keep
                     // the values read by getAppointmentData.
                     ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(testAptData, 15);
               


            }

            else
                Log.error( "Unable to update audio details as there is no entry in table for appointment{}="+serverInst.getCandidateId());
        }
        catch (Exception e)
        {
            // This is reached only with a non-null testAptData, because the null case takes the
            // else branch, which does not throw.
            Log.error( "Unable to update audio details for appointment{} = "+ testAptData.getCandidateId(), e );
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; "1", "yes" or any other text
     * gives false. Both callers pass only non-null strings.
     */
    private Boolean convertUSBToBoolean(String usbFlag)
    {
        return Boolean.valueOf(usbFlag);
    }
}
