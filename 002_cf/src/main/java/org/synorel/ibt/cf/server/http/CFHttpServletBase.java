/*
 * Base servlet for CF POST requests: doPost creates or joins the HTTP session, records the caller
 * address in the thread context and restores a per-session log label into the thread context and
 * thread name. It then adds a routing cookie and hands the request body stream to
 * CFRequestManager, which writes its reply as an octet stream. In the finally block the label is
 * saved back to the session, and the thread name and context label are restored, so pooled threads
 * carry no label into the next request. Subclasses only say whether they are stateful.
 */
package org.synorel.ibt.cf.server.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CFHttpServletBase extends HttpServlet {
  private static Logger logger = LoggerFactory
      .getLogger(CFHttpServletBase.class);
  private static String cachedHostName;
  public static final String LOG_LABEL_CONTEXT_TAG = "log.label";
  
  /**
   * Route value returned in place of the host-and-port form whenever it is non-null; this class
   * only reads it.
   */
  private static String ibtRouteCookie;

  protected void callRequestManager(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      
      // The cookie is added before the body is streamed, since cookies go out with the headers and
      // cannot be added once the response is committed.
      setIBTRouteCookie(req, resp);
      
      resp.setContentType("application/octet-stream");
      CFRequestManager.processRequest(req.getInputStream(), resp.getOutputStream());

  }
  
  public static void setIBTRouteCookie(HttpServletRequest req, HttpServletResponse resp){
      resp.addCookie(new Cookie("IBT-ROUTE", getIBTRouteCookie(req)));
  }
  
  /**
   * With the load-balancer property set to "true", the route is the server-name system property.
   * Otherwise it is the short host name, a colon, the server port and a fixed fifteen-zero suffix,
   * so host web1.internal on port 8080 gives "web1:8080" followed by the zeros.
   */
  public static String getIBTRouteCookie(HttpServletRequest req){
      if(System.getProperty("ibt.server.loadbalancer.F5") != null && System.getProperty("ibt.server.loadbalancer.F5").equals("true")){
          return System.getProperty("jboss.server.name");
      }else{
          if(ibtRouteCookie == null) return hostPrefix() + ":" + req.getServerPort() + "000000000000000";
          else return CFHttpServletBase.ibtRouteCookie;
      }
  }
  
  private static String hostPrefix() {
      // The host name is looked up once and cached, and everything from the first dot on is
      // dropped, so web1.internal becomes web1; a failed lookup becomes an unchecked exception.
      if (cachedHostName == null) {
          try {
              String hostName = InetAddress.getLocalHost().getHostName();
              if (hostName.indexOf(".") != -1) 
                  cachedHostName = hostName.substring(0, hostName.indexOf("."));
                  else cachedHostName = hostName;
          }
          catch (UnknownHostException e) {
              throw new RuntimeException("Could not locate host name from "
                      + CFHttpServletBase.class.getName(), e);
          }
      }
      return cachedHostName;
  }
  
  protected void setLogLabel(String label) {
      ThreadContext.set(LOG_LABEL_CONTEXT_TAG, label);
  }

  protected String getLogLabel() {
      return (String) ThreadContext.get(LOG_LABEL_CONTEXT_TAG);
  }

  protected void resetLogLabel() {
      ThreadContext.remove(LOG_LABEL_CONTEXT_TAG);
  }

  /**
   * Uses the X-Forwarded-For header as given, which may be a comma-separated list, and falls back
   * to the socket peer address only when the header is absent.
   */
  protected static String getRemoteAddr(HttpServletRequest request) {
      String remoteAddr = request.getHeader("X-Forwarded-For");
      if (remoteAddr == null) remoteAddr = request.getRemoteAddr();
      return remoteAddr;
  }
 
  protected void setRequestRemoteInfo(HttpServletRequest request)
  {
      String remoteAddr = request.getHeader("X-Forwarded-For");
      if(remoteAddr == null)
          remoteAddr = request.getRemoteAddr();
      ThreadContext.set("CFReqRemoteAddr", remoteAddr);
  }

  protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
      throws ServletException, IOException { 
      
      long startTime = System.currentTimeMillis();
      HttpSession session = req.getSession(true);
      String sessnId = session.getId();
      setRequestRemoteInfo(req);
      
      String threadName = Thread.currentThread().getName();

      try {
          if (session.getAttribute(LOG_LABEL_CONTEXT_TAG) != null) {
              setLogLabel((String) session.getAttribute(LOG_LABEL_CONTEXT_TAG));
              Thread.currentThread().setName((String) session.getAttribute(LOG_LABEL_CONTEXT_TAG));
          }
          String remoteAddr = getRemoteAddr(req);
          logger.info("'{}' CF Request Started. Stateful:{}",
              remoteAddr, isStateful());
          if (session.isNew()) 
              logger.info("Remote host:{}  Session ID:{}", remoteAddr, sessnId );
          
          callRequestManager(req, resp);
          
          logger.trace("CF request ended. Stateful:{}. Time:{}", isStateful() ,
                  System.currentTimeMillis() - startTime);
      } finally {
          // The label is copied back to the session so the next request on this session reuses it.
          // Resetting both the thread name and the label matters because container threads are
          // reused across requests.
          if (getLogLabel() != null)
              session.setAttribute(LOG_LABEL_CONTEXT_TAG, getLogLabel());
          Thread.currentThread().setName(threadName);
          resetLogLabel();
      }
  }
  protected abstract boolean isStateful();

  
}
