package org.synorel.ibt.delivery.server.common.beanbase;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for all session beans. This class provides some default
 * implementations for some of the required methods as well as provides some common
 * utility methods used by session beans.
 *
 */
public abstract class SessionBeanBase extends DataBaseAccessBase implements SessionBean {
  /**
   * Subclasses inherit the close and bind helpers from DataBaseAccessBase, and these no-op
   * lifecycle methods from here.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(SessionBeanBase.class);

  /**
   * Bean's session context.
   */
  private transient SessionContext sessionContext;

  /**
   * Initializes the session bean.
   * @throws CreateException If there is exception
   */
  public void ejbCreate() throws CreateException {
    // This is a no-op hook, so subclasses override it to set up state and may throw
    // CreateException to refuse creation.
    LOGGER.debug("Processed default ejbCreate()");
  }// end ejbCreate

  /**
   * This is called just before the container switch the bean instance
   * from passivated to ready.
   */
  public void ejbActivate() {
    LOGGER.debug("Processed default ejbActivate()");
  }// end ejbActivate

  /**
   * This is called just before the container switch the bean
   * instance from ready to passivated.
   */
  public void ejbPassivate() {
    // This is a no-op; subclasses must release anything that cannot be serialized before
    // passivation.
    LOGGER.debug("Processed default ejbPassivate()");
  }// end ejbPassivate

  /**
   * This is called just before the container remove the bean instance
   * from the pool.
   */
  public void ejbRemove() {
    LOGGER.debug("Processed default ejbRemove()");
  }// end ejbRemove

  /**
   * This is called before this bean instance get in to ready pool.
   * @param newSessionContext The new session context to set
   */
  public void setSessionContext(final SessionContext newSessionContext) {
    LOGGER.debug("Processed setSessionContext()");
    // The field is transient, so the container must set the context again rather than rely on
    // serialization.
    sessionContext = newSessionContext;
    LOGGER.debug("Context is set");
  }// end setSessionContext

  /**
   * @return Returns the sessionContext.
   */
  public SessionContext getSessionContext() {
    // Returns null until the container has called setSessionContext.
    return sessionContext;
  }// end getSessionContext
}// end class
