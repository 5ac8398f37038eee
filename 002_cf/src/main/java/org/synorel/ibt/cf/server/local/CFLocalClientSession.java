/*
 * In-process CF client session that calls the request manager directly, cloning each request and
 * reply so caller and server never share objects. A stateful session learns its session id from
 * the manager on first use and numbers its requests. A stateless session always uses the id
 * "stateless". Timeouts, compression, suspend and similar transport settings are accepted and
 * ignored.
 */
package org.synorel.ibt.cf.server.local;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.synorel.ibt.cf.client.CFClientSession;
import org.synorel.ibt.cf.client.CFRequestListener;
import org.synorel.ibt.cf.common.CFAppException;
import org.synorel.ibt.cf.common.CFException;
import org.synorel.ibt.cf.common.service.CFRequestHolder;
import org.synorel.ibt.cf.common.service.CFStatefulRequstHolder;
import org.synorel.ibt.cf.common.service.CFStatelessRequestHolder;
import org.synorel.ibt.cf.server.CFRequestManager;
import org.synorel.util.classutil.ReflectionUtil;
import org.synorel.util.lang.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides direct access to the CF without a transport.
 * 
 *  Incoming requests and outgoing responses are cloned to keep
 *  caller and server objects in separate memory.
 */
public class CFLocalClientSession implements CFClientSession {

  private static Logger logger = LoggerFactory.getLogger(CFLocalClientSession.class);
  private boolean stateful;
  private String sessionId;
  private ArrayList<CFRequestListener> listeners = new ArrayList<CFRequestListener>();
  


  public CFLocalClientSession(boolean stateful) {
    this.stateful = stateful;
  }

  @Override
  public void addRequestListener(CFRequestListener listener) {
    listeners.add(listener);
  }

  @Override
  public void cancel() {

  }

  @Override
  public void close() {
    // Passes null as the close argument; any failure is only logged, so close never throws.
    try {
      requestManager().sessionClose(null);
    } catch (Exception e) {
      logger.info("Exception trying to close local CF Session:" + e);
    }
  }

  @Override
  public boolean getCompressFlag() throws CFException {
    return false;
  }

  @Override
  public long getDefaultRequestTimeout() {
    return Long.MAX_VALUE;
  }

  @Override
  public long getInactivityTimeout() {
   return Long.MAX_VALUE;
  }

  @Override
  public String getSessionId() {
    if (isStateful()) return sessionId;
    else return "stateless";
  }

  @Override
  public int getSessionNo() {
    return 0;
  }

  @Override
  public boolean isStateful() {
    return stateful;
  }

  @Override
  public void removeRequestListener(CFRequestListener listener) {
    listeners.remove(listener);

  }

  @Override
  public void resume() {

  }

  @Override
  public Object sendRequest(Serializable obj) throws IOException,
      ClassNotFoundException, CFAppException {
    obj =  (Serializable)ReflectionUtil.clone(obj);
    // The holder is built before requestManager() runs, so the first stateful request carries a
    // null session id and later ones carry the manager's id.
    CFRequestHolder holder = createRequestHolder(obj);
    CFRequestManager requestManager = requestManager();
    // Marks the caller address as "local" in the thread context slot that the HTTP servlets fill
    // with the client address.
    ThreadContext.set("CFReqRemoteAddr", "local"); 
    Object out = ReflectionUtil.clone((Serializable)requestManager.handleRequest(holder));
    
    // The manager reports application errors by returning the exception as its result; it is
    // rethrown here rather than handed back as data.
    if (out instanceof CFAppException) throw (CFAppException) out;
    return out;
  }

 

  /**
   * Looks the manager up by the current session id. On the first stateful call that id is null,
   * and the manager's own id is then kept for all later calls.
   */
  private CFRequestManager requestManager() {
    CFRequestManager requestManager;
    requestManager = CFRequestManager.getRequestManager(getSessionId());
    if (isStateful() && sessionId == null)
      sessionId = requestManager.getSessionId();
    return requestManager;
  }
  private boolean firstRequest = true;
  private int requestCounter = 0;
  /**
   * Stateful holders carry a per-session sequence number 0, 1, 2 and so on. Stateless holders
   * carry Integer.MAX_VALUE and a first-request flag that is true only for the first holder this
   * session builds.
   */
  private CFRequestHolder createRequestHolder(Serializable obj) {
    
    if (isStateful()) return new CFStatefulRequstHolder(getSessionId(), obj, requestCounter ++ );
    else {
      CFStatelessRequestHolder h = new CFStatelessRequestHolder(getSessionId(), obj, Integer.MAX_VALUE, firstRequest);
      firstRequest = false;
      return h;
    }
  }

  @Override
  public Object sendRequest(Serializable request, long timeout) throws IOException,
      ClassNotFoundException, CFAppException {
    // The timeout is ignored; the call runs without a limit.
    return sendRequest(request);
  }

  @Override
  public void setCompressFlag(boolean compress) throws CFException {

  }

  @Override
  public void setDefaultRequestTimeout(long timeout) {

  }

  @Override
  public void setFragmentSize(int size) throws CFAppException, IOException {

  }

  @Override
  public void setInactivityTimeout(long timeout) {

  }

  @Override
  public void setSessionRetryCount(int count) {

  }

  /** in-process calls carry no token; it is only kept */
  private String authToken;

  @Override
  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  @Override
  public String getAuthToken() {
    return authToken;
  }

  @Override
  public void setTransferRate(int rate) {

  }

  @Override
  public void suspend() {

  }

}
