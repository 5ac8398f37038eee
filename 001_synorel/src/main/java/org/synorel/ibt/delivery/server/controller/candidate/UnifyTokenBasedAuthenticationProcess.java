/*
 * Builds an authentication instruction from a token that was already issued, using the launch
 * parameters stored for that token when it was issued.
 */
package org.synorel.ibt.delivery.server.controller.candidate;

import org.synorel.ibt.delivery.common.SystemUtils;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.Authenticate;
import org.synorel.ibt.external.services.prometric.TestLaunchService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnifyTokenBasedAuthenticationProcess
{
    private static final Logger LOG = LoggerFactory.getLogger(UnifyTokenBasedAuthenticationProcess.class);

    /**
     * A null or empty token and a token with no stored launch data both throw a checked Exception
     * with the same message. Only the lookup failure passes the token through SystemUtils before
     * logging it.
     */
    public Authenticate getAuthenticateInstruction(String regSysId, String apptId, String token)
            throws Exception
    {
        if (token != null && token.length() > 0)
        {
            TestLaunchService tls = TestLaunchService.getTestLaunchData(token);
            if (tls == null)
            {
                LOG.error("LaunchTestSequence :  Invalid token in UnifyTokenBasedAuthenticationProcess " +
                    "for appt-id : [{}], regsys-id [{}], token = [{}]", apptId, regSysId, SystemUtils.obfuscateString(token));

                throw new Exception("Inalid token, authentication failed");
            }

            // The token goes into both the constructor and setToken, and the launch parameters
            // come from the stored launch service rather than being built again.
            Authenticate auth = new Authenticate(token);
            auth.setCandidateId(apptId);
            auth.setRegistrationSystemId(regSysId);
            auth.setToken(token);
            auth.setLaunchParameters(tls.getLaunchParameters());

            return auth;

        }
        else
        {
            LOG.error("LaunchTestSequence :  Token cannot be empty or null in " +
                "UnifyTokenBasedAuthenticationProcess for appt-id : [{}], regsys-id [{}], " +
                "token = [{}]", apptId, regSysId, token);

            throw new Exception("Inalid token, authentication failed");
        }
    }
}
