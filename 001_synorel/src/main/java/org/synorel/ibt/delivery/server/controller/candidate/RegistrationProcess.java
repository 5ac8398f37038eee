/*
 * Records candidate status changes for one registration. Each accepted change goes to the
 * appointment record through the parent's result access, and to the external status broker when
 * the session qualifies. updatedStatus remembers the last status written, starting at 20, and
 * decides whether later requests for 33 and 500 are accepted. Extra registration data is looked up
 * once at construction unless the registration system is DUAL. The static isTestStartable returns
 * the reason a session cannot start, or null.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import org.synorel.ibt.delivery.common.componentdata.PrometricStartParameters;
import org.synorel.ibt.delivery.common.componentdata.StatusUpdateData;
import org.synorel.ibt.delivery.server.common.paramdata.TestAppointmentData;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.registration.ExtraRegData;
import org.synorel.ibt.registration.RegData;
import org.synorel.ibt.registration.StatusBroker;
import org.synorel.ibt.registration.StatusBrokerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationProcess implements Serializable
{
    private static final Logger Log = LoggerFactory.getLogger(RegistrationProcess.class);
    private static final long serialVersionUID = 3532298216245311839L;

    private RegData regData;
    /**
     * Null when the registration system is DUAL or the lookup failed, so callers of
     * getExtraRegistrationData must allow for null.
     */
    private ExtraRegData extraRegData;
    private ProcessIF parent = null;
    /**
     * Starts at 20, which lets setStatus accept 33 and 500 until some other status has been
     * written.
     */
    private int updatedStatus = 20;

    public RegistrationProcess(ProcessIF parent, RegData regData)
    {
        this.parent = parent;
        this.regData = regData;

        // A failed lookup is only logged, so construction never fails because of it.
        if (!parent.getIbtStartParameter().getRegistrationSystemId().equals("DUAL"))
        {
            try
            {
                extraRegData = ServerUtility.getResult1AccessRegistration().getExtraRegData(parent.getIbtStartParameter().getCandidateId(),
                        parent.getIbtStartParameter().getRegistrationSystemId());
            }
            catch (Exception e)
            {
                Log.info("Unable to retrieve ExtraRegData", e);
            }
        }
    }

    public void setStatus(int status, String subStatus)
    {
        setStatus(status, subStatus, null, null);
    }

    public void setStatus(int status, String subStatus, String subStatusDetail)
    {
        setStatus(status, subStatus, subStatusDetail, null);
    }

    /**
     * Statuses other than 33 and 500 are always accepted. 500 is skipped when the last written
     * status is 52. 33 is skipped unless the last written status is still 20. Example: after 31
     * was written, a request for 33 does nothing, while a request for 500 is written.
     */
    public void setStatus(int status, String subStatus, String subStatusDetail, String digitalSignature)
    {
        if (((status != 33) && (status != 500)) ||
                ((status == 500) && (updatedStatus != 52)) ||
                (updatedStatus == 20))
        {
            // Set Suspended & Recovered status to candidate status as Recovered
            if (status == 33 && parent.getServerPropertyData().getRecoverCount() > 0 &&
                    parent.getServerPropertyData().getRecoverCount() == parent.getResult1Access().getStatusCount(parent.getIbtStartParameter().getCandidateId(),
                    parent.getIbtStartParameter().getRegistrationSystemId(), 33))
            {
                // The swap happens only when the server's recover count is positive and equals the
                // number of status-33 entries already recorded for this candidate.
                status = 53;
            }

            // Any parent other than CandidateManagerProcess qualifies for the broker update. A
            // candidate manager qualifies only with container type 1, a package type other than
            // PRACTICE, GPOPAID or GPOFREE, a non-DUAL registration system, execution mode 1 or 2,
            // no review launch and no cloud mode.
            boolean isUpdateISer = true;
            if (parent instanceof CandidateManagerProcess)
            {
                CandidateManagerProcess Process = (CandidateManagerProcess) parent;
                String pkgType = Process.getProcessData().getPackageAdminData().getPkgType();
                isUpdateISer = (ServerProperties.getContainerType() == 1)
                        && !pkgType.equals("PRACTICE") && !pkgType.equals("GPOPAID") && !pkgType.equals("GPOFREE")
                        && !Process.getProcessData().getRegistrationSystemId().equals("DUAL")
                        && ((Process.getProcessData().getServerExecutionMode() == 2)
                        || (Process.getProcessData().getServerExecutionMode() == 1))
                        && !Process.getProcessData().getIbtParam().isReviewLaunch() && !ServerProperties.isServerCloudMode() ;
            }

            // The broker is also skipped for the Launch Attempted substatus and in cloud mode. A
            // broker failure is only logged, and the appointment update below still runs.
            if (isUpdateISer && !subStatus.equals("Launch Attempted") && !ServerProperties.isServerCloudMode()) 
            {
                try
                {
                    StatusBroker.getDefaultInstance().setTestDeliveryStatus(parent.getIbtStartParameter().getCandidateId(),
                            parent.getIbtStartParameter().getRegistrationSystemId(), status, "");
                }
                catch (StatusBrokerException e)
                {
                    Log.error("[{}, {}]: setTestDeliveryStatus() error, status = {}", parent.getIbtStartParameter().getCandidateId(),
                            parent.getIbtStartParameter().getRegistrationSystemId(), status);
                    Log.error("", e);
                }
            }

            // 3 for a candidate manager and 2 for any other parent; it is written in both branches
            // below.
            int testModeCode;
            if (parent instanceof CandidateManagerProcess)
            {
                testModeCode = 3;
            }
            else
            {
                testModeCode = 2;
            }

            // Statuses up to 500 also carry the site, lab and seat codes and the digital
            // signature. Higher statuses send only the status, the substatus texts and the test
            // mode.
            if (status <= 500)
            {
                PrometricStartParameters param = parent.getIbtStartParameter().getPrometricStartParameters();
                StatusUpdateData statusData = new StatusUpdateData(parent.getIbtStartParameter().getCandidateId(),
                        parent.getIbtStartParameter().getRegistrationSystemId(), status);
                statusData.setSubStatus(subStatus);
                statusData.setSubStatusDetail(subStatusDetail);
                statusData.setSiteCode(param.getSiteCode());
                statusData.setLabCode(param.getLabCode());
                statusData.setSeatCode(param.getSeatCode());
                statusData.setTestModeCode(testModeCode);
                statusData.setDigitalSignature(digitalSignature);
                parent.getResult1Access().updateAppointmentStatus(statusData);
            }
            else
            {
                StatusUpdateData statusData = new StatusUpdateData(parent.getIbtStartParameter().getCandidateId(),
                        parent.getIbtStartParameter().getRegistrationSystemId(), status);
                statusData.setSubStatus(subStatus);
                statusData.setSubStatusDetail(subStatusDetail);
                statusData.setTestModeCode(testModeCode);
                parent.getResult1Access().updateAppointmentStatus(statusData);
            }

            // Set only for an accepted call and after both writes, so a skipped request leaves the
            // gate unchanged. A status swapped to 53 is recorded as 53.
            updatedStatus = status;
        }
    }

    /*
     * On a timeout exit, the status is only set when the current status still
     * allows it; otherwise it is left untouched.
     */
    public void setStatusBeanTimeout(int currStatus, String currSubStatus, int status, String subStatus)
    {
        // Only a requested status of 33 can pass. Any current status of 500 or more also blocks
        // it. A null substatus does not block. setStatus then applies its own gate as well.
        if ((status == 33) && (currStatus != 33)
                && (currStatus != 31) && (currStatus != 32)
                && (currStatus != 34) && (currStatus != 51)
                && (currStatus != 52) && (currStatus < 500)
                && !((currSubStatus != null) && currSubStatus.equals("Exit On Confirmation")))
        {
            setStatus(status, subStatus);
        }
    }

    /**
     * Checks run in order and the first match wins. A running test in container type 1 or 3 is
     * reported before any other reason. 180000 ms is the three minutes counted from the last
     * status update. The version check applies only once a test start date exists.
     */
    public static String isTestStartable(TestAppointmentData appData)
    {
        if (((ServerProperties.getContainerType() == 1) ||
                (ServerProperties.getContainerType() == 3)) &&
                (appData.getStatusCode() == StatusBroker.STATUS_CODE_TEST_RUNNING))
        {
            return "You can not start a new test session until three minutes after the\n" +
                    "previous test session is completely closed  (status = 20).";
        }
        else if ((appData.getStatusCode() == StatusBroker.STATUS_CODE_RESULTS_COLLECTOR_STARTED) &&
                (System.currentTimeMillis() - appData.getStatusUpdated().getTime()) < 180000L)
        {
            return "Please re-try in three minutes (status = 34).";
        }
        else if (appData.getStatusCode() >= 500)
        {
            return "You have tried to recover a completed test session (status = " + appData.getStatusCode() + ").";
        }
        else if ((appData.getStatusCode() == StatusBroker.STATUS_CODE_ADMIN_TERMINATED_NOT_RESTARTABLE) ||
                (appData.getStatusCode() == StatusBroker.STATUS_CODE_EXAMINEE_TERMINATED_NOT_RESTARTABLE) ||
                (appData.getStatusCode() == StatusBroker.STATUS_CODE_SYSTEM_ERROR_NOT_RESTARTABLE))
        {
            return "The test session is not restartable (status = " + appData.getStatusCode() + ").";
        }
        else if ((appData.getApplicationVersion() != ServerUtility.getSystemVersionId()) && (appData.getTestStartDate() != null))
        {
            return "Server can't recover the test: system version is mis-matched; " +
                    "system version = " + ServerUtility.getSystemVersionId() +
                    ", candidate's test version = " + appData.getApplicationVersion();
        }
        return null;
    }

    public RegData getRegistrationData()
    {
        return regData;
    }

    public void setRegistrationData(RegData regData)
    {
        this.regData = regData;
    }

    /**
     * Lets callers reset the gate used by setStatus, for example back to 20 so that 33 is accepted
     * again.
     */
    public void setUpdatedStatus(int updatedStatus)
    {
        this.updatedStatus = updatedStatus;
    }

    public ExtraRegData getExtraRegistrationData()
    {
        return extraRegData;
    }
}
