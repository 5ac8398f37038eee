/*
 * Starts, routes instructions for, and removes one candidate's test session on a local server.
 * startTest decides between a fresh start and a recovery from the stored appointment, then
 * installs a process object kept by the base class. sendInstruction forwards to that object, so it
 * only works after a successful startTest. remove ends the process, or marks the appointment
 * restartable when there is none, and then drops the registration data.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.util.Iterator;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.componentdata.TestSetParam;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.common.programdata.CandidatePostingEventType;
import org.synorel.ibt.delivery.localserver.common.LSCandCheckinEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.paramdata.CMPStartParameter;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

public class CandidateManagerLocal extends CandidateManagerBase
{
	private static final Logger Log = LoggerFactory.getLogger(CandidateManagerLocal.class);
	private static final long serialVersionUID = 6886186146613058376L;
	
	public CandidateManagerLocal(RegData registrationData)
	{
		setRegistrationData(registrationData);
		// The process starts unset, so sendInstruction throws CMPNotExistException until startTest
		// has built one.
		setProcessImpl(null);
	}
	
	public void startTest(IbtStartParameters param)
	{
		if(param == null)
		{
			Log.info("startTest(): Error/Exception");
			throw new ShutdownException("The parameter IbtStartParameters must not be null");
		}

		TestAppointmentData appData = ServerUtility.getResult1AccessTestSession().getAppointmentData(param.getCandidateId(), param.getRegistrationSystemId(), false);
		// A non-empty test set list always forces a fresh start. Otherwise the test starts fresh
		// when recovery deletion is requested, no appointment exists, or no form code was stored.
		// Only an appointment with a form code and no delete request goes to recovery.
		if(!param.isTestSetParamEmpty())
		{
			startTestNoRecovery(param);
		}
		else
		{
			if(param.isDeleteRecovery() || appData == null || appData.getFormCodeString() == null)
			{
				Log.info("Test Startup Process (ClientStarted): new test started");
				// A check-in event is queued only for a site type of "Strategic" with an
				// appointment whose launch mode is 3. The program code comes from the package
				// being started.
				if(getRegistrationData().getTestCenter().getSiteType().equals("Strategic")

				     && appData != null && appData.getLaunchMode() == 3) {
						PackageAdminData adminData = 
							 ServerUtility.getCacheAccess().getLoadedPackage(param.getPackageId());
						LSCandCheckinEvent checkinEvent =
							new LSCandCheckinEvent(param.getCandidateId(), param.getRegistrationSystemId(),
							 adminData.getProgramSystemCode(), CandidatePostingEventType.CHECKED_IN);
						LSMessageQueue.getInstance().postMessage(checkinEvent);
				}
				startTestNoRecovery(param);
			}
			else
			{
				Log.info("Test Startup Process (ClientStarted): recovery started");
				startTestRecovery(param);
			}
		}
	}

	public ClientInstruction[] sendInstruction(ServerInstruction inst)
	{
		if(getProcessImpl() == null)
			throw new CMPNotExistException("CandidateManagerProcess does not exist");
		else
			return getProcessImpl().processInstruction(inst);
	}

	/**
	 * MST packages outside a review launch are built by initialCMPProcessMST and skip the cache
	 * lookups below. That branch sits outside the try, so its errors are not wrapped in
	 * ShutdownException.
	 */
	private void startTestNoRecovery(IbtStartParameters param)
	{
		PackageAdminData pkgAdminData = ServerUtility.getCacheAccess().getLoadedPackage(param.getPackageId());
		if(pkgAdminData.getPkgStructure().equals("MST") 
				    && !param.isReviewLaunch())	{
			setProcessImpl(initialCMPProcessMST(param));
			return;
		}
		try
		{
			CMPStartParameter cmpParam = ServerUtility.getCacheAccess().getCMPStartParameter(param.getPackageId());
			PackageData pkgData = ServerUtility.getCacheAccess().getPackageData(param.getPackageId(), ServerProperties.getServerId());

			// Unless the package's prebuilt object mode is "INFO", every test set's prebuilt
			// object id is set to -1 before the process is built.
			if(!pkgAdminData.getPreBuiltObjectMode().equals("INFO"))
			{
				for(Iterator<TestSetParam> iter = param.getTestSetParamList().iterator(); iter.hasNext();)
				{
					TestSetParam tsParam = iter.next();
					tsParam.setPrebuiltObjId(-1);
				}
			}
			setProcessImpl(new CandidateManagerProcess(param, getRegistrationData(), cmpParam, pkgData, true));
			Log.info("Construct CandidateManagerProcess");
		}
		catch(Exception e)
		{
			Log.error("startTestNoRecovery()", e);
			throw new ShutdownException(param.getCandidateId() + ": Error to access cache");
		}
	}

	private void startTestRecovery(IbtStartParameters param)
	{
		try
		{
			// Recovery is tried at phase 6, and a false result falls back to a fresh start. A
			// ShutdownException, including one from that fallback, is rethrown unchanged; other
			// errors are wrapped.
			if(!recoverFromInitialCMP(param, 6))
			{
				Log.info("Server can't recovere from previous test, start from beginning ...");
				startTestNoRecovery(param);
			}
		}
		catch(ShutdownException e)
		{
			Log.error("startTestRecovery()", e);
			throw e;
		}
		catch(Exception e)
		{
			Log.error("startTestRecovery()", e);
			throw new ShutdownException(param.getCandidateId() + ": Error recovering the test");
		}
	}

	/**
	 * With a live process, removeAll gets the given statuses and the process is dropped. The
	 * arguments are unused on the other path.
	 */
	public void remove(String subStatus, String subStatusDetail)
	{
		if(getProcessImpl() != null)
		{
			getProcessImpl().removeAll(subStatus, subStatusDetail);
			setProcessImpl(null);
		}
		else
		if(getRegistrationData() != null)
		{
			String candidateId = getRegistrationData().getAppointmentId();
			String regSysId = getRegistrationData().getRegistrationSystemId();
			TestAppointmentData appData = ServerUtility.getResult1AccessTestSession().getAppointmentData(candidateId, regSysId, false);
			// Without a process, the appointment is set to the restartable system error status
			// with sub status "Bean Timeout" and test mode 10, unless it already has that status.
			if(appData != null && appData.getStatusCode() != StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE)
			{
				StatusUpdateData statusData = new StatusUpdateData(candidateId, regSysId, StatusBroker.STATUS_CODE_SYSTEM_ERROR_RESTARTABLE);
				statusData.setSubStatus("Bean Timeout");
				statusData.setTestModeCode(10);
				ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			}
		}
		// Registration data is cleared on both paths, so a second call finds neither a process nor
		// registration data and only logs.
		setRegistrationData(null);
		Log.info("CandidateManagerLocal is removed");
	}
}
