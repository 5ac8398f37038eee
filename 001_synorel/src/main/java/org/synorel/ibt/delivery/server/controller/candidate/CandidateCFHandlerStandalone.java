/*
 * Handles server instructions sent by a candidate's test client on a standalone station:
 * handleRequest dispatches each instruction by its numeric type to a handler, and turns unexpected
 * throwables into CFAppException. Authentication resolves the registration and package, registers
 * the candidate as active, creates or checks the appointment, resolves launch data and installs a
 * CandidateManagerLocal. Later instructions for completion, failure, end and close forward to that
 * manager and then tear it down, along with thread-local context and the active-candidate entry.
 * State shared across calls lives in the base class (appointment data, launch service, candidate
 * manager) and in a pending sub-status field. Handlers that read launch or appointment data
 * therefore depend on authentication having set them.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Properties;

import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.delivery.admin.common.AdminAlertQueueEntry;
import org.synorel.ibt.delivery.admin.common.StationId;
import org.synorel.ibt.delivery.admin.common.instruction.adminserverinstruction.StationStartup;
import org.synorel.ibt.delivery.admin.common.instruction.stationinstruction.AuthenticateUserSynchronousResponse;
import org.synorel.ibt.delivery.admin.common.message.AdminAlertMsg;
import org.synorel.ibt.delivery.admin.common.message.StatusAlertMsg;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyMode5;
import org.synorel.ibt.delivery.cacheproxy.client.CacheProxyUtil;
import org.synorel.ibt.delivery.admin.common.ProgramAdminKey;
import org.synorel.ibt.delivery.common.SiteTypeAttributes;
import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.ClientAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.common.componentdata.OAAMAuthenticatedResponse;
import org.synorel.ibt.delivery.common.componentdata.Program;
import org.synorel.ibt.delivery.common.componentdata.ReviewLaunchParameter;
import org.synorel.ibt.delivery.common.componentdata.StatusAlert;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.AuthTypeResponse;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.Shutdown;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientAdminAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientEnded;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientFailed;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStarted;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ClientStatusAlert;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.OAAMAuthenticate;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.ServerInstruction;
import org.synorel.ibt.delivery.localserver.common.LSCandAlertEvent;
import org.synorel.ibt.delivery.localserver.common.LSMessageQueue;
import org.synorel.ibt.delivery.server.common.exception.CMPNotExistException;
import org.synorel.ibt.delivery.server.common.exception.DatabaseAccessException;
import org.synorel.ibt.delivery.server.common.exception.PackageNotLoadedException;
import org.synorel.ibt.delivery.server.common.exception.ShutdownException;
import org.synorel.ibt.delivery.server.common.instruction.WorkstationStatus;
import org.synorel.ibt.delivery.server.common.paramdata.LogData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.SessionParameters;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.common.paramdata.TestSessionData;
import org.synorel.ibt.delivery.server.controller.startup.StartupProcessImpl;
import org.synorel.ibt.delivery.server.model.result1.Result1AccessTestSessionFile;
import org.synorel.ibt.delivery.server.utility.ServerConstantMapping;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.delivery.server.utility.SitePropertiesUtil;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.RegMiscProperties;
import org.synorel.ibt.utilities.common.paramdata.ActiveCandidateData;
import org.synorel.util.classutil.StackTraceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synorel.ibt.registration.StatusBroker;

public class CandidateCFHandlerStandalone extends CandidateCFHandlerBase {
	private static final Logger Log = LoggerFactory.getLogger(CandidateCFHandlerStandalone.class);
	private static final long serialVersionUID = -7910973020660661007L;
	
	
	/**
	 * Sub-status recorded when processClientStarted rejects the station clock. processClientEnded
	 * passes it to the candidate manager in place of the client's own sub-status and then clears
	 * it, so it applies to at most one ClientEnded.
	 */
	private String subStatus;

	
	/**
	 * Casts the request to ServerInstruction and routes it by its numeric type, e.g. 2013 to
	 * authentication and 2008 to test completion. Any type not listed is forwarded unchanged to
	 * the current candidate manager, so a manager must already be installed. CFAppException passes
	 * through as is, while any other Throwable, Errors included, becomes a CFAppException carrying
	 * the full stack trace text.
	 */
	@Override
	public Object handleRequest(Object object) throws Exception{
		try {
			ServerInstruction inst = (ServerInstruction) object;
			Log.info("Instruction type = {}",inst.getType());
			switch(inst.getType()){
				case 2013:
					return processClientAuthenticate(inst);
				case 2004:
					return processClientStarted(inst);
				case 2009:
					return processClientFailed(inst);
				case 2008:
					return processTestCompleted(inst);
				case 2021:
					return processClientEnded(inst);
				case 2018:
					return processClientAdminAlert(inst);
				case 2019:
					return processClientStatusAlert(inst);
				case 2032:
					return processClientOAAMAuth(inst);
				case 2033:	
					Log.info("The Instruction type is oaam auth type");
					return processClientAuthType(inst);
				case 2001:
					return processSendBatch(inst);
				default:
					return getCandidateManager().sendInstruction(inst);
				}
		} catch (CFAppException e) {
			throw e;
		} catch (Throwable e) {
			throw new CFAppException(StackTraceUtil.getStackTrace(e));
		}
	}
	

	
	/**
	 * Handling the instruction for client authenticate
	 * @param inst
	 * @return
	 * @throws Throwable
	 */
	protected Object processClientAuthenticate(ServerInstruction inst) throws Throwable{
		Authenticate authInst = (Authenticate)inst;
		// A review launch is tracked under the registration id with "_RV" appended, e.g. "R123"
		// becomes "R123_RV", so its appointment, history and active entry stay apart from the
		// original test. The registration data itself is still read with the unsuffixed id.
		String regSysId = authInst.getRegistrationSystemId();
		if( authInst.isReviewLaunch())
			regSysId = regSysId+"_RV";
		
		RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(authInst.getCandidateId(),authInst.getRegistrationSystemId());	
		// The package must be loaded into the cache before getLoadedPackage can return its admin
		// data. Exceptions from these lookups occur before the try block below, so they reach
		// handleRequest without any appointment status update.
		ServerUtility.getCacheAccess().ensurePackageLoaded(regData.getTestPackageCode(), null, true);		
		PackageAdminData adminData=ServerUtility.getCacheAccess().getLoadedPackage(regData.getTestPackageCode());
		// For a non-review launch of a PRACTICE, GPOPAID or GPOFREE package, recovery data stored
		// under the review id (regSysId plus "_RV") is deleted before the new attempt begins.
		if((!authInst.isReviewLaunch()) && adminData.getPkgType()!=null && (adminData.getPkgType().equals("PRACTICE") ||
				adminData.getPkgType().equals("GPOPAID")  || 
				adminData.getPkgType().equals("GPOFREE"))) {				
			ServerUtility.getResult1AccessTestSession().deleteRecovery(authInst.getCandidateId(), regSysId+"_RV", false);
					
		}
		// The candidate is registered as active, with a STARTED history entry, before any later
		// check. The startability Shutdown path and close() remove this entry again.
		ActiveCandidateData activeData = new ActiveCandidateData(authInst.getCandidateId(), regSysId, regData.getTestPackageCode());
		ActiveCandidateProcess.addActiveCandidate(activeData);
		ActiveCandidateProcess.addActiveHistory("STARTED", authInst.getCandidateId(), regSysId);

		// Looks up an existing appointment under the possibly suffixed id; null means this id has
		// no appointment yet.
		setAppointmentData(ServerUtility.getResult1AccessTestSession().getAppointmentData(authInst.getCandidateId(), regSysId,false));
		
		
		if( getAppointmentData() == null){
			TestAppointmentData appointData;
			// A first review launch copies the original test's appointment and re-keys it to the
			// "_RV" id. It also resets the status to the appointment code and clears the
			// sub-status, so the review starts from a fresh status while keeping the appointment's
			// other data.
			if(authInst.isReviewLaunch()){
				appointData = ServerUtility.getResult1AccessTestSession().getAppointmentData(authInst.getCandidateId(), authInst.getRegistrationSystemId(),false);
				appointData.setRegistrationSystemId(regSysId);
				appointData.setStatusCode(StatusBroker.STATUS_CODE_APPOINTMENT);
				appointData.setSubStatus(null);
				setAppointmentData(appointData);
			}else{
				// A first normal launch gets a new appointment stamped with the system version id.
				appointData = new TestAppointmentData(authInst.getCandidateId(),regSysId,ServerUtility.getSystemVersionId(),0);
				setAppointmentData(appointData);
			}
			// The new or copied appointment is persisted with mode 10, the same test mode code
			// used in every status update below.
			ServerUtility.getResult1AccessTestSession().createOrUpdateAppointment(appointData, 10);
		}else{
			// An existing appointment means a relaunch. If the last stored delta fails validation,
			// the client is told to reboot and shut down, and nothing further is recorded,
			// including the launch-attempt status.
			if( ((Result1AccessTestSessionFile) ServerUtility.getResult1AccessTestSession()).isLastDeltaValid(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId()) == false){
				return new Shutdown("Please reboot the computer before attempting to restart the test.", true);
			}
			// A relaunch of a test still marked running is treated as a workstation failure. A
			// WorkstationStatus log entry is appended as a synchronization record right after the
			// last record of type 3 (sequence n becomes n+1, batch sequence kept). The appointment
			// then moves to status 33 "Client System Failure", stamped with that record's time, or
			// the current time when no such record exists.
			if(getAppointmentData().getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING){
				TestSessionData lastDelta = ServerUtility.getResult1AccessTestSession().getSessionLastRecordDataByType(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(), 3);
				Timestamp timestamp = new Timestamp(System.currentTimeMillis());
				if( lastDelta != null){
					timestamp = lastDelta.getTimestamp();

					LogData logData = new LogData();
					logData.setCandidateId(getAppointmentData().getCandidateId());
					logData.setTimeStamp(lastDelta.getTimestamp().getTime());
					logData.setEventType("98");
					logData.setEventStatus("3");
					logData.setCompDesc("Workstation Down");

					ServerInstruction[] insts = new ServerInstruction[1];
					insts[0] = new WorkstationStatus(logData);
					// The one-element instruction array is serialized and compressed, and both the
					// raw and compressed lengths are stored with the record.
					byte[] byteArray = ServerUtility.convertObjectToByte(insts);
					byte[] compressedData = ServerUtility.compressData(byteArray);
					TestSessionData data = new TestSessionData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),TestSessionData.SYNCHRONIZATION_INSTRUCTION,lastDelta.getRecordSeq() + 1);
					data.setRecoveryData(compressedData, byteArray.length, compressedData.length);
					data.setLastBatchSeq(lastDelta.getLastBatchSeq());
					ServerUtility.getResult1AccessTestSession().insertSessionRecordData(data);		
				}
				StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),33);
				statusData.setSubStatus("Client System Failure");
				statusData.setTimestamp(timestamp);
				statusData.setTestModeCode(10);
				ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			}
						
			// isTestStartable returns null when the test may start. Any message instead removes
			// the active entry added above and becomes the Shutdown text.
			String msg = RegistrationProcess.isTestStartable(getAppointmentData());
			if( msg != null ){
				ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
				return new Shutdown(msg,true);
			}

		}
		
		// Every launch that gets this far records status 20 "Launch Attempted" before the launch
		// data is checked, so a failure below overwrites it with status 33.
		StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),20);
		statusData.setSubStatus("Launch Attempted");
		statusData.setTestModeCode(10);
		ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
		
		try{
			 // Launch data is looked up from the client's token first and, if that finds nothing,
			 // built from the launch parameters. It must be set before createClientProperties,
			 // which reads its local mode.
			 TestLaunchService tls = TestLaunchService.getTestLaunchData(authInst.getToken());
			 if(tls == null)
				 tls = TestLaunchService.fromLaunchParams(authInst.getLaunchParameters());

			 
			 setLaunchService(tls);
			
			if(getLaunchService() == null){
				Log.info("Token verification: Could not lookup launch data from token [token]");
				// Thrown inside the try so the AuthenticateException handler below records the
				// failure status and returns a Shutdown carrying "Token verification : Invalid
				// Token".
				throw new Authenticate.AuthenticateException("Token verification : Invalid Token");
			}else{
				Log.info("Authentication is successful: ID = " +getLaunchService().getApntmtID() + "; Site = "+ getLaunchService().getSitecode() + "; Lab = " + getLaunchService().getLabcode() + "; Seat = " +getLaunchService().getSeatcode());

				// Mark the package as loaded
				StartupProcessImpl.setPackageLoaded(true);
				
				// Order matters here: client properties depend on the launch service set above,
				// and a new CandidateManagerLocal replaces any previous manager before the
				// response is built.
				Properties clientProperties = createClientProperties(regData,getAppointmentData().getRegMiscProp());
				
				setCandidateManager(new CandidateManagerLocal(regData));
				ClientAuthenticatedResponse response = new ClientAuthenticatedResponse();
				response.setClientProperties(clientProperties);
				response.setADAParameters(getADAParameters(regData));
				response.setAPIPPreferences(getAPIPPreferences(regData));

				// The response also carries the package's test set id list, taken from the admin
				// data loaded at the start; CPU time is recorded on the active entry only after
				// this successful path.
				response.setTestSetIdList(adminData.getTestSetIdList(true));
				ActiveCandidateProcess.setCpuTime(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
				return response;
			}
		}catch(Authenticate.AuthenticateException e){
			// Each failure handler records status 33 with its own sub-status. Token and package
			// failures end in a Shutdown to the client, while any other Throwable is rethrown
			// after recording, to be wrapped by handleRequest.
			statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),33);
			statusData.setSubStatus("Authentication Failed");
			statusData.setTestModeCode(10);
			ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			
			return new Shutdown(e.getMessage(),true);
		}catch(PackageNotLoadedException e){
			statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),33);
			statusData.setSubStatus("Package Not Loaded");
			statusData.setTestModeCode(10);
			ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			
			return new Shutdown(e.getMessage(),true);
		}catch(Throwable e){
			statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),33);
			statusData.setSubStatus("Authentication Failed");
			statusData.setTestModeCode(10);
			ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			throw e;
		}
	}
	
	
	/**
	 * Builds the per-candidate client configuration as a clone of the Properties stored in the
	 * system property map under "ibt.client.properties", so setting values on the copy leaves the
	 * shared base set unchanged. Registration, session, site and server values are layered on top,
	 * then launch-time properties are added back and the result is persisted and returned.
	 */
	protected Properties createClientProperties(RegData regData, RegMiscProperties regMiscProp) throws RemoteException {
		SessionParameters sessionParam = ServerUtility.getCacheAccess().getSessionParameters(regData.getTestPackageCode());
		Properties property = (Properties)System.getProperties().get("ibt.client.properties");
		Properties pro = (Properties)property.clone();
		pro.setProperty("ibt.testlaunch.param.apntmtID", regData.getAppointmentId());
		pro.setProperty("ibt.testlaunch.param.regSysID", regData.getRegistrationSystemId());
		pro.setProperty("ibt.client.test.package.code", regData.getTestPackageCode());
		pro.setProperty("ibt.client.complete.url", regData.getCompletedURL());
		pro.setProperty("ibt.client.incomplete.url", regData.getIncompleteURL());
		pro.setProperty("ibt.client.ime.enabled", String.valueOf(sessionParam.isIMERequired()));
		// postDirect is "true" only when the site type is exactly "Strategic" or "IT"; a site type
		// of "it" yields "false" because equals is case-sensitive.
		pro.setProperty("ibt.testlaunch.param.postDirect", String.valueOf(regData.getSiteType().equals("Strategic") || regData.getSiteType().equals("IT")));
		// postDirectUAS is set only when the launch service supplies a local mode, copying its
		// text as given.
		if (getLaunchService().getLocalMode() != null)
			pro.setProperty("ibt.testlaunch.param.postDirectUAS", getLaunchService().getLocalMode());
		// The cache, media and collector URLs all point to the same local access URL from server
		// properties.
		pro.setProperty("ibt.client.cache.cacheserverURL", ServerProperties.getServerPropertyImpl("ibt.local.access.url"));
		pro.setProperty("ibt.client.media.mediaserverURL", ServerProperties.getServerPropertyImpl("ibt.local.access.url"));
		pro.setProperty("ibt.collector.cf.url", ServerProperties.getServerPropertyImpl("ibt.local.access.url"));
		pro.setProperty("ibt.client.candidate.confirmation.skip",Boolean.toString(true));
		
		// Optional registration properties are copied only when present and non-empty, so an empty
		// value leaves any entry from the cloned base untouched.
		if(null != regMiscProp && null != regMiscProp.getMiscProperties("ibt.client.startupparams") && regMiscProp.getMiscProperties("ibt.client.startupparams").length() > 0){
			pro.setProperty("ibt.client.startupparams", regMiscProp.getMiscProperties("ibt.client.startupparams"));
		}
		
		if(null != regMiscProp 
				&& null != regMiscProp.getMiscProperties("appt.posted.to.mursion")
				&& regMiscProp.getMiscProperties("appt.posted.to.mursion").length() > 0){
			pro.setProperty("appt.posted.to.mursion", regMiscProp.getMiscProperties("appt.posted.to.mursion"));
			Log.info("ADDING 'APPT_POSTED_TO_MURSION' = {} TO EXISTING CLIENT PROPERTIES", regMiscProp.getMiscProperties("appt.posted.to.mursion"));
		}
		
		// The session's UI schema is mapped into the properties before launch-time values are
		// added back and the set is persisted.
		ServerConstantMapping.setUISchema(sessionParam.getUISchema(),pro);

		// those dynamic properties need to be added back.
		
		addPropsSetDuringLaunch(pro);
		persistClientProperty(pro);
		
		return pro;
	}
	
	
	
	/**
	 * Rejects a client whose clock differs from the server's by more than the allowed gap; with an
	 * allowed gap of 300000 ms, a client 6 minutes off is shut down and the log reports 5 minutes.
	 * Otherwise it prepares review parameters, lets the base class start the candidate, and links
	 * the resulting candidate process to the active-candidate entry.
	 */
	@Override
	protected Object processClientStarted(ServerInstruction inst) throws RemoteException {
		
		long serverTime = System.currentTimeMillis();
		long clientTIme = inst.getTimestamp();
		if( Math.abs(serverTime - clientTIme) > ServerProperties.getWorkstationTimeDifferenceAllowed()){
			StringBuffer buffer = new StringBuffer("Client station's date/time is set incorrectly");
			buffer.append("\nServer time = "+ new Timestamp(serverTime));
			buffer.append("\nClient station time = "+new Timestamp(clientTIme));
			buffer.append("\nAllowed time difference = "+ ServerProperties.getWorkstationTimeDifferenceAllowed()/1000/60+" minutes");
			Log.info(buffer.toString());
			
			// The Shutdown asks the client to display its message and carries the sub-status. The
			// same text is kept in subStatus so the following ClientEnded reports it to the
			// candidate manager.
			ClientInstruction[] returnInst = new ClientInstruction[1];
			returnInst[0] = new Shutdown("Station's date/time is set incorrectly", true);
			((Shutdown)returnInst[0]).setDisplayShutdownMessage(true);
			subStatus="Incorrect Wks Date/Time";
			((Shutdown)returnInst[0]).setSubstatus(subStatus);
			return returnInst;
		}
	
		// Review launches show all items
		IbtStartParameters ibtParam = ((ClientStarted)inst).getStartParams();
		// The review parameter is attached to the start parameters before the base class handles
		// them, so it is already in place when the candidate starts.
		if(ibtParam.isReviewLaunch()){
			ReviewLaunchParameter reviewLaunchParam = new ReviewLaunchParameter();
			reviewLaunchParam.setShowOption("ALL");
			ibtParam.setReviewLaunchParameter(reviewLaunchParam);
		}

		Object object = super.processClientStarted(inst);
		
		// Store the candidate process on the active candidate entry
		
		if(getAppointmentData() != null && getCandidateManager() != null){
			ActiveCandidateData data = ActiveCandidateProcess.getActiveCandidateData(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
			data.setCandidateProcess(getCandidateManager().getProcessImpl());
		}
		return object;
	}	
	
	@Override
	protected ClientInstruction[] processDatabaseAccessException(DatabaseAccessException exp) {
		ThreadLocalContextHolder.cleanupThread();
		setCandidateManager(null);
		return new ClientInstruction[]{new Shutdown(exp.getMessage(), true)};
	}
	
	@Override
	protected ClientInstruction[] processShutdownException(ShutdownException exp) {
		Log.info("{}",exp.getMessage());
		ThreadLocalContextHolder.cleanupThread();
		setCandidateManager(null);
		return new ClientInstruction[]{new Shutdown(exp.getMessage(), true)};
	}
	
	/**
	 * Forwards the completion to the candidate manager first so its reply is captured. It then
	 * removes the manager, clears thread-local context and the active entry, and records COMPLETED
	 * history before returning that reply. Database and shutdown exceptions skip this in favour of
	 * the shared handlers, which leave the active entry for close() to remove.
	 */
	protected Object processTestCompleted(ServerInstruction inst) throws RemoteException {	
		try{
			ClientInstruction[] retInst = getCandidateManager().sendInstruction(inst);
			getCandidateManager().remove(null, null);
			ThreadLocalContextHolder.cleanupThread();
			setCandidateManager(null);
			ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
			ActiveCandidateProcess.addActiveHistory("COMPLETED", getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId());
			return retInst;
		}catch(DatabaseAccessException e){
			return processDatabaseAccessException(e);
		}catch(ShutdownException e){
			return processShutdownException(e);
		}

	}
	
	/**
	 * Same sequence as for completion, but recording FAILED history.
	 */
	protected Object processClientFailed(ServerInstruction inst) throws RemoteException {		
		try{
			ClientInstruction[] retInst = getCandidateManager().sendInstruction(inst);
			getCandidateManager().remove(null, null);
			ThreadLocalContextHolder.cleanupThread();
			setCandidateManager(null);
			ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
			ActiveCandidateProcess.addActiveHistory("FAILED", getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId());
			return retInst;
		}catch(CMPNotExistException e){

			
			// On CMPNotExistException the failure is recorded directly: status 33 with a
			// sub-status built from the ClientFailed instruction, and the manager reference is
			// dropped without calling remove. The active entry and FAILED history are also
			// updated, and the client gets no instructions back.
			StatusUpdateData statusData = new StatusUpdateData(getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),33);
			statusData.setSubStatus(ServerUtility.buildClientFailedSubstatus((ClientFailed)inst));
			statusData.setTestModeCode(10);
			ServerUtility.getResult1AccessTestSession().updateAppointmentStatus(statusData);
			setCandidateManager(null);
			ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
			ActiveCandidateProcess.addActiveHistory("FAILED", getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId());
			return new ClientInstruction[0];
		}catch(DatabaseAccessException e){
			return processDatabaseAccessException(e);
		}catch(ShutdownException e){
			return processShutdownException(e);
		}
	}
	
	/**
	 * Returns an empty instruction array and does nothing else when no manager is set, e.g. after
	 * completion or failure already released it. Otherwise a pending sub-status from a clock
	 * rejection takes precedence over the one the client sent, and is cleared once used.
	 */
	private Object processClientEnded(ServerInstruction inst) {
		Log.debug("Process the instruction ClientEnded ......");
		if( getCandidateManager() != null){
			ClientEnded endedInst = (ClientEnded)inst;
			if (subStatus != null){
				getCandidateManager().remove(subStatus, null);
				subStatus = null;
				}
			else
				getCandidateManager().remove(endedInst.getSubStatus(), null);
		
			ThreadLocalContextHolder.cleanupThread();
			setCandidateManager(null);
		}
		return new ClientInstruction[0];
	}
	
	/**
	 * Routes a client admin alert by launch mode. Modes 5 and 6 send an AdminAlertMsg to the
	 * "IASLocalServer" station through the CacheProxyMode5 asynchronous handler, keyed by the
	 * station's admin code and the program found for its program code. Other modes post an
	 * LSCandAlertEvent to the local message queue only when the alert is flagged, the launch is in
	 * local mode and the site's attributes are flagged. Any Exception is logged and an empty
	 * instruction array returned, so alert delivery does not interrupt the test.
	 */
	private Object processClientAdminAlert(ServerInstruction inst) {
		try{
			if(getAppointmentData() != null && (getAppointmentData().getLaunchMode() ==5 || getAppointmentData().getLaunchMode() ==6)){
				Log.info("Posting AdminAlert in 5 and 6");
				Program program = CacheProxyUtil.getProgramCodeMap().get(getAppointmentData().getStnProgramCode());
				ProgramAdminKey key = new ProgramAdminKey(getAppointmentData().getStnAdminCode(),program);

				AdminAlert adminAlert = ((ClientAdminAlert)inst).getAdminAlert();
				AdminAlertQueueEntry queueEntry = new AdminAlertQueueEntry(adminAlert,key,getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId());
				
				AdminAlertMsg msg = new AdminAlertMsg(queueEntry);
				msg.setTargetStationId(new StationId("IASLocalServer"));
				msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
				CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msg);
			}else{
				Log.info("Posting AdminAlert in 2, 3 and 4");
				AdminAlert adminAlert = ((ClientAdminAlert)inst).getAdminAlert();
				
				String siteCode = getLaunchService().getSitecode();
				// Local mode holds only when the launch's local mode text equals "true" ignoring
				// case, so "TRUE" counts and null or "false" does not.
				boolean isLocalMode = (getLaunchService().getLocalMode() == null || !getLaunchService().getLocalMode().equalsIgnoreCase("true"))? false:true;			
				SiteTypeAttributes att = SitePropertiesUtil.getSiteTypeAttributes(siteCode);
				
				if (adminAlert.isPrometricAlert() && isLocalMode && att.isPrometric()) {
					LSMessageQueue.getInstance().postMessage(
							new LSCandAlertEvent(getLaunchService().getAlertURL(), siteCode, getLaunchService().getLabcode(),
									inst.getCandidateId(), adminAlert.getPrometricCode()));
					Log.debug("Admin alert {} is posted to LSMessageQueue", adminAlert.getPrometricCode());
				}
			}

			return new ClientInstruction[0];
		}catch(Exception e){
			Log.info("Unable to send the Prometric admin notifier", e);
			return new ClientInstruction[0];			
		}
	}
	
	/**
	 * Mirrors the admin alert routing for status alerts, building a StatusAlertMsg for modes 5 and
	 * 6 and logging failures at error level.
	 */
	private Object processClientStatusAlert(ServerInstruction inst) {
		try{
			if(getAppointmentData() != null && (getAppointmentData().getLaunchMode() == 5 || getAppointmentData().getLaunchMode() ==6)){
				Log.info("Posting StatusAlert in 5 and 6");
				ClientStatusAlert statusInst = (ClientStatusAlert)inst;
				StatusAlert statusAlert = statusInst.getStatusAlert();

				Program program = CacheProxyUtil.getProgramCodeMap().get(getAppointmentData().getStnProgramCode());
				ProgramAdminKey progAdminKey = new ProgramAdminKey(getAppointmentData().getStnAdminCode(),program);
				
				StatusAlertMsg msg = new StatusAlertMsg(progAdminKey,getAppointmentData().getCandidateId(),getAppointmentData().getRegistrationSystemId(),statusAlert);

				msg.setTargetStationId(new StationId("IASLocalServer"));
				msg.setSenderStationId(CacheProxyMode5.getInstance().getStationId());
				CacheProxyMode5.getInstance().getAsynchMessageHandler().sendMessage(msg);
			}else{
				Log.info("Posting StatusAlert in 2, 3 and 4");
				StatusAlert statusAlert = ((ClientStatusAlert)inst).getStatusAlert();
	
				String siteCode = getLaunchService().getSitecode();
				boolean isLocalMode = (getLaunchService().getLocalMode() == null || !getLaunchService().getLocalMode().equalsIgnoreCase("true"))? false:true;			
				SiteTypeAttributes att = SitePropertiesUtil.getSiteTypeAttributes(siteCode);
				if(statusAlert.isPrometricAlert() && isLocalMode && att.isPrometric()){
					LSMessageQueue.getInstance().postMessage(
							new LSCandAlertEvent(getLaunchService().getAlertURL(), siteCode, getLaunchService().getLabcode(),
									inst.getCandidateId(), statusAlert.getPrometricCode()));
					Log.debug("Status alert {} is posted to LSMessageQueue", statusAlert.getPrometricCode());
				}
			}
			
			return new ClientInstruction[0];
		}catch(Exception e){
			Log.error("Unable to send the Prometric status notifier", e);
			return new ClientInstruction[0];			
		}
	}
	
	/**
	 * Runs the authentication request synchronously through a new OAAMAuthCFHandler and returns
	 * only its auth response, wrapped for the client.
	 */
	private Object processClientOAAMAuth(ServerInstruction inst) throws Exception{
		
		Log.info("OAAMClient: In oaam client auth");
		OAAMAuthenticatedResponse oaamresp = new OAAMAuthenticatedResponse();
		OAAMAuthCFHandler handler= new OAAMAuthCFHandler((OAAMAuthenticate)inst);
		AuthenticateUserSynchronousResponse resp = handler.processRequest();
		oaamresp.setAuthResponse(resp.getAuthResponse());
		
		Log.info("OAAMClient - set Authresp" + resp.getAuthResponse().getActionCode());
		return oaamresp;
	}
	
	// Tells the client whether OAAM login is used
	
	private Object processClientAuthType(ServerInstruction inst) throws Exception{
		
		// When the station's authenticate type equals StationStartup.OAAM_AUTH, the flag is set
		// and the password field is an empty string. Otherwise the flag is cleared and the
		// station's stored password from CacheProxyMode5 is sent.
		AuthTypeResponse authResp = new AuthTypeResponse();
		String authType = CacheProxyMode5.getInstance().getAuthenticateType();
		Log.info("OAAMClient Authtype in ProcessClientAuthType " + authType);
		if(authType.equals(StationStartup.OAAM_AUTH)){
			authResp.setOAAMAuth(true);
			authResp.setAoPwd("");
		}else{
			authResp.setOAAMAuth(false);
			authResp.setAoPwd(CacheProxyMode5.getInstance().getAopwd());
		}
 		return authResp;
	}
	
	/**
	 * The null checks let close run after completion, failure or an exception handler has already
	 * dropped the manager. The active entry is removed whenever appointment data exists.
	 */
	@Override
	public void close() throws Exception {	
		if( getCandidateManager() != null){
			getCandidateManager().remove(null, null);
			ThreadLocalContextHolder.cleanupThread();
			setCandidateManager(null);
		}		
		if( getAppointmentData() != null)
			ActiveCandidateProcess.removeActiveCandidate(getAppointmentData().getCandidateId(), getAppointmentData().getRegistrationSystemId());
	}

}
