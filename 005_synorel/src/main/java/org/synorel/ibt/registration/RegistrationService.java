/*
 * Exposes two SOAP web methods that take an XML request string, pull the registration request out
 * of its root node, and drive a BasicRegBean to create or delete registrations. Each method
 * catches any exception, logs it and returns an application error response string built by
 * IbtWSHelpers. When nothing fails, each returns the helper's success response. createRegistration
 * also reads the caller's address from the servlet request held in the injected context, for
 * logging.
 */
package org.synorel.ibt.registration;

import java.rmi.RemoteException;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.servlet.http.HttpServletRequest;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.synorel.ibt.delivery.server.basicsimulation.BasicRegBean;
import org.synorel.ibt.external.services.IbtWSHelpers;
import org.synorel.ibt.ws.data.RegistrationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService
public class RegistrationService {

  private static final Logger LOG = LoggerFactory.getLogger(RegistrationService.class);

  /**
   * Filled in by the JAX-WS container; the servlet request is read from its message context, so it
   * only holds useful data during a web method call.
   */
  @Resource
  private WebServiceContext context;


  @WebMethod
  public String createRegistration(@WebParam(name = "requestXML") String requestXML) throws RemoteException {
    try {
      RegistrationType regRequest = IbtWSHelpers.getIBTRootNode(requestXML).getRegistrationRequest();
      MessageContext messageContext = context.getMessageContext();
      HttpServletRequest request = (HttpServletRequest) messageContext.get(MessageContext.SERVLET_REQUEST);

      String RemoteAddress = request.getRemoteAddr();
      LOG.info("Registration posting arrived from client '{}' for '{}' '{}' '{}' '{}' '{}' '{}' '{}' '{}'", RemoteAddress,
          regRequest.getSiteCode(),
          regRequest.getRegSysId(),
          regRequest.getPkgId(),
          regRequest.getApptPrefix(),
          regRequest.getFirstName(),
          regRequest.getLastName(),
          regRequest.getCproxy(),
          regRequest.getNumberOfAppointments());
      BasicRegBean basicRegBean = new BasicRegBean();
      basicRegBean.setSiteCode(regRequest.getSiteCode());
      basicRegBean.setRegSysId(regRequest.getRegSysId());
      basicRegBean.setPkgId(regRequest.getPkgId());
      basicRegBean.setApntmtId(regRequest.getApntmtId());
      // Prefix and starting postfix are copied only when non-empty, so blank values in the request
      // leave the bean's own values in place.
      if (regRequest.getApptPrefix() != null && !regRequest.getApptPrefix().equals("")) {
        basicRegBean.setApptPrefix(regRequest.getApptPrefix());
      }
      if (regRequest.getApptStartingPostfix() != null && !regRequest.getApptStartingPostfix().equals("")) {
        basicRegBean.setApptStartingPostfix(regRequest.getApptStartingPostfix());
      }
      basicRegBean.setFirstName(regRequest.getFirstName());
      basicRegBean.setLastName(regRequest.getLastName());
      basicRegBean.setCproxy(regRequest.getCproxy());
      // A missing or empty count defaults to "1"; any other text is passed through unchanged.
      if (regRequest.getNumberOfAppointments() == null || regRequest.getNumberOfAppointments().equals("")) {
        basicRegBean.setNumberOfAppointments("1");
      }
      else {
        basicRegBean.setNumberOfAppointments(regRequest.getNumberOfAppointments());
      }
      basicRegBean.setAdminCode(regRequest.getAdminCode());
      basicRegBean.setSiteType(regRequest.getSiteType());
      basicRegBean.setApntmtDateTime(regRequest.getApntmtDateTime());

      basicRegBean.setCompletedURL(regRequest.getCompletedURL());
      basicRegBean.setIncompleteURL(regRequest.getIncompleteURL());
      basicRegBean.setInitialApntmtId(true);
      basicRegBean.createRegistrations();
      // The bean reports failure through its response string, not an exception. Any string
      // starting with "Error" is rethrown so the catch below turns it into an error response, e.g.
      // "Error creating registrations\n(Error ...)".
      if (basicRegBean.getResponseString().matches("Error.*"))
        throw new Exception("(" + basicRegBean.getResponseString() + ")");
    }
    catch (Exception e) {
      LOG.error("Error creating registrations:" + e.getMessage());
      return IbtWSHelpers.createApplicationErrorResp("Error creating registrations\n" + e.getMessage());
    }
    return IbtWSHelpers.createSuccessResp();
  }


  @WebMethod
  public String deleteRegistration(@WebParam(name = "requestXML") String requestXML) throws RemoteException {
    try {
      RegistrationType regRequest = IbtWSHelpers.getIBTRootNode(requestXML).getRegistrationRequest();
      BasicRegBean basicRegBean = new BasicRegBean();
      // Only a non-empty count is passed on; otherwise the bean keeps its own value.
      if (regRequest.getNumberOfAppointments() != null && !regRequest.getNumberOfAppointments().equals("")) {
        basicRegBean.setNumberOfAppointments(regRequest.getNumberOfAppointments());
      }
      // Boolean.valueOf(String) is true only for "true" in any case; null or any other text gives
      // false.
      basicRegBean.deleteRegistrations(
          regRequest.getApntmtId(),
          regRequest.getRegSysId(),
          Boolean.valueOf(regRequest.getCheckStatusBeforeDelete()));
    }
    catch (Exception e) {
      LOG.error("Error deleting registrations:" + e.getMessage());
      // Unlike createRegistration, the exception text is only logged and not returned to the
      // caller.
      return IbtWSHelpers.createApplicationErrorResp("Error deleting registrations");
    }
    return IbtWSHelpers.createSuccessResp();
  }

}
