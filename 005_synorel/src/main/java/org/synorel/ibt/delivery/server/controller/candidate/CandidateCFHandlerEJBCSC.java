package org.synorel.ibt.delivery.server.controller.candidate;

import java.io.Serializable;

import javax.naming.InitialContext;

import org.synorel.ibt.delivery.common.componentdata.IbtStartParameters;
import org.synorel.ibt.delivery.server.common.exception.CandidateProcessException;
import org.synorel.ibt.delivery.server.utility.ServerProperties;
import org.synorel.ibt.registration.RegData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up the Candidate Manager through JNDI and initializes it.
 */
public class CandidateCFHandlerEJBCSC implements Serializable
{
  private static final Logger log = LoggerFactory.getLogger(CandidateCFHandlerEJBCSC.class);

  private static final long serialVersionUID = -1035066168882141369L;

  /**
   * constructs a <code>CandidateCFHandlerEJBCSC</code> object.
   */
  public CandidateCFHandlerEJBCSC()
  {

  }

  /**
   * Get the Remote Interface for Candidate Manager
   */
  public CandidateManagerIF getCandidateManager(RegData registration)
  {
    try
    {
      InitialContext context = new InitialContext();
      // Each call performs a fresh JNDI lookup under the configured name, then initializes the
      // manager for this registration before it is returned.
      CandidateManagerIF candidateManager = (CandidateManagerIF) context.lookup(ServerProperties.getCandidateManagerJNDILookup());

      candidateManager.initialize(registration);

      return candidateManager;
    }
    catch (Exception e)
    {
      log.error("Failed to create the Candidate Manager", e);

      // Every lookup or initialization failure is logged and rethrown as a
      // CandidateProcessException, so callers never receive null.
      throw new CandidateProcessException("getCandidateManager()", e);
    }
  }

  /**
   * Returns the CandidateManager object for the Advance Launch EJB
   * @param startParams Prometric Launch Parameter object
   * @param advancedLaunch Type of Advance Launch
   * @return Reference to the CandidateManager IF
   */
  public CandidateManagerIF getCandidateManager(IbtStartParameters startParams, int advancedLaunch)
  {
    try
    {
      InitialContext context = new InitialContext();
      CandidateManagerIF candidateManager = (CandidateManagerIF) context.lookup(ServerProperties.getCandidateManagerJNDILookup());

      // This is the same lookup as above, but the manager is initialized from the launch
      // parameters and the advanced launch type instead of a registration.
      candidateManager.initialize(startParams, advancedLaunch);

      return candidateManager;
    }
    catch (Exception e)
    {
      log.error("Failed to create the Candidate Manager", e);

      throw new CandidateProcessException("getCandidateManager()", e);
    }
  }
}
