/*
 * Builds the authentication instruction for an appointment launched without a token from the
 * caller, and can submit it to a handler. A token is fetched from the token manager. Launch
 * properties are loaded from a bundled resource and filled with the appointment, registration
 * system, site code and, when isServerMode5Server() is false, a password chosen by program. Review
 * launches add fixed review settings that caller options may override. The launch service built
 * from these properties is stored under the token, and the launch mode is recorded before the
 * instruction is returned.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.synorel.ibt.external.services.prometric.TestTokenManagerSingleton;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyAutoTokenAuthenticationProcess
{
    private static final Logger LOG = LoggerFactory.getLogger(UnifyAutoTokenAuthenticationProcess.class);
    Object auth = null;

    /**
     * Delivery mode and review options are passed as null, so the configured default mode is used
     * and only the fixed review settings apply.
     */
    public Object authenticate(String regSysId, String apptId, CandidateCFHandlerEJB handler, boolean review)
            throws Exception
    {
        LOG.info("DeliverMode will be set to null");
        return handler.handleRequest(
            this.getAuthenticateInstruction(regSysId, apptId, null, review, null));
    }

    /**
     * Each entry overwrites any launch property of the same name with the value's toString(), so
     * values must be non-null.
     */
    private void processReviewOptions(Map<String, Object> reviewOptions, Properties launchParams){
        LOG.info("processReviewOptions: setting reviewOptions={}", reviewOptions);
        reviewOptions.forEach((key,value) -> {
            launchParams.setProperty(key, value.toString());
        });        
    }

    public Authenticate getAuthenticateInstruction(String regSysId, String apptId,
            String delMode, boolean review, Map<String, Object> reviewOptions) throws Exception
    {
        String token = TestTokenManagerSingleton.getInstance().getMode1Token(apptId, regSysId);

        Properties launchParams = getLaunchProperties(token, regSysId, apptId, delMode);

        // The fixed review settings go in first, so the reviewOptions processed afterwards can
        // override any of them.
        if(review) {
            launchParams.setProperty("reviewLaunch", "true");
            launchParams.setProperty("showOption",   "ALL");
            launchParams.setProperty("showOmitNotSeen", "false");
            launchParams.setProperty("suppressSetLeader", "false");
            launchParams.setProperty("suppressWriting", "false");
            launchParams.setProperty("suppressSpeaking", "false");
            launchParams.setProperty("suppressGIS", "false");
            launchParams.setProperty("suppressDir", "false");
            launchParams.setProperty("suppressMsg", "false");
            launchParams.setProperty("suppressAIDI", "true");
            if(reviewOptions != null){
                processReviewOptions(reviewOptions, launchParams);
                LOG.info("getAuthenticateInstruction: after processing review options, launchParams={}",launchParams);
            }
        }

        // Built from the final properties and stored under the token, where
        // UnifyTokenBasedAuthenticationProcess later finds it by that same token.
        TestLaunchService tls = TestLaunchService.fromLaunchParams(launchParams);
        tls.makeLastMinuteChanges();

        TestLaunchService.setTestLaunchData(token, tls);
        LOG.info("THIS IS THE SITE CODE STORE IN OUR LAUNCH SERVICE OBJECT:"+tls.getSitecode());
        
        // Launch mode 1 is recorded with the current system version before the instruction is
        // built.
        ServerUtility.getResult1AccessTestSession().setLaunchMode(apptId, regSysId,
            1, ServerUtility.getSystemVersionId(), null, 0L);

        Authenticate auth = new Authenticate(token);
        auth.setCandidateId(apptId);
        auth.setRegistrationSystemId(regSysId);
        auth.setLaunchParameters(launchParams);
        auth.setReviewLaunch(review);

        RegData regData = ServerUtility.getResult1AccessRegistration().getRegistrationData(apptId, regSysId);
        // The package is checked only in cloud mode on a mode-5 server. A rejected package raises
        // a RuntimeException after the launch data and launch mode have already been stored.
        if (ServerProperties.isServerCloudMode() && ServerProperties.isServerMode5Server() &&
                !ServerUtility.isCandidateSessionValidForProgram(regData.getTestPackageCode(), review))
        {
            throw new RuntimeException("Test session can't be launched for this package against NDC/Cloud");
        }
        
        return auth;
    }

    public Object authenticate(String regSysId, String apptId, CandidateCFHandlerEJB handler)
            throws Exception
    {
        return authenticate(regSysId, apptId, handler, false /* isReview */);
    }

    /**
     * Starts from testlaunchparam.properties, resolved relative to this class. An IOException
     * while loading is only logged. A missing registration record, an empty site code or any other
     * failure is logged and rethrown as a RuntimeException that carries the message.
     */
    private Properties getLaunchProperties(String token, String regSysId, String apptId, String deliveryMode)
    {
        Properties launchParams = new Properties();

        try {
            launchParams.load(this.getClass().getResourceAsStream("testlaunchparam.properties"));
        }
        catch (IOException ioe) {
            LOG.info("Could not find properties file regId={}, regSysId={}, ioe= ", apptId, regSysId, ioe);
        }

        // Set after the resource is loaded, so these values replace any defaults of the same name
        // from the file.
        launchParams.setProperty("token", token);
        launchParams.setProperty("apntmtID", apptId);
        launchParams.setProperty("regSysID", regSysId);
        launchParams.setProperty("localMode", "false");

        String siteCode = null;
        try {
            RegData regData = ServerUtility.getResult1AccessRegistration()
                .getRegistrationData(apptId, regSysId);

            if (regData == null) {
                throw new RuntimeException("Registration data is null and site code" +
                    " cannot be found out from registration data");
            }

            siteCode = regData.getTestCenter().getTestCenterCode();
            if (siteCode == null || siteCode.length() <= 0)
            {
                throw new RuntimeException("Site code is null and cannot be"
                    + " found out from registration data");
            }

            LOG.info("getLaunchProperties: regId={}, regSysId={}, siteCode = {} ,deliveryMode={}", apptId, regSysId, siteCode, deliveryMode);
            launchParams.setProperty("sitecode", siteCode);

        if (!ServerProperties.isServerMode5Server())
        {
            if (deliveryMode == null)
            {
                deliveryMode = ServerProperties.getDefaultDeliveryMode(); // in case no mode is set
            }
            launchParams.get("aopass");

            // The program code comes from the package code. If neither password lookup returns a
            // value, aopass keeps whatever the resource file supplied.
            String progCode = ServerProperties.getUnifyProgramCodeForPkg(regData.getTestPackageCode());
            String encPass = ServerProperties.getProgramBasedPwd(progCode, deliveryMode);
            if (encPass == null){ // fall back to the default password when none is set for the program
                encPass = ServerProperties.getProgramBasedPwd(null, null);
            }

            if (encPass != null)
            {
                launchParams.setProperty("aopass", encPass);
                LOG.info("Retrieved succesfully program based password");
            }
            else
            {
                LOG.info("ibt.delivery.server.aopass not found in properties");
            }

        }
        return launchParams;

        }catch(Throwable t)
        {
            // Catching Throwable also covers the explicit registration and site-code errors thrown
            // above, so every failure leaves this method as a RuntimeException.
            LOG.error("getLaunchParameters for Unify : site code cannot be found out from"
                + " RegData.  Error = {}", t);

            throw new RuntimeException(t.getMessage());

        }
    }
}
