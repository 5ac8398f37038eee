package org.synorel.ibt.delivery.server.common.beanbase;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract base class for Entity Beans. It provides the default implementation
 * of some of the methods required for these beans.
 *
 */
public abstract class EntityBeanBase implements EntityBean {
  /**
   * Every method here only logs; subclasses override these to hold real state logic.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(EntityBeanBase.class);

  /**
   * Current entity context for the bean.
   */
  private transient EntityContext entityContext;

  /**
   * Sets the current entity context for the bean.
   */
  public void setEntityContext(final EntityContext newEntityContext) {
    LOGGER.debug("Processing default setEntityContext()");
    // The context is kept in a transient field, so it is not carried through serialization and the
    // container must set it again.
    entityContext = newEntityContext;
  }// end setEntityContext

  /**
   * Removes current entity context for the bean.
   */
  public void unsetEntityContext() {
    LOGGER.debug("Processing default unsetEntityContext()");
    // Clearing the reference releases the context when the container discards the instance.
    entityContext = null;
  }// end unsetEntityContext

  /**
   * This is called just before the container switch the bean instance
   * from pooled to ready.
   */
  public void ejbActivate() {
    // This is a no-op; subclasses that hold resources must acquire them again here.
    LOGGER.debug("Processing default ejbActivate()");
  }// end ejbActivate

  /**
   * This is called just before the container switch the bean instance
   * from ready to pooled.
   */
  public void ejbPassivate() {
    LOGGER.debug("Processing default ejbPassivate()");
  }// end ejbPassivate
}// end class
