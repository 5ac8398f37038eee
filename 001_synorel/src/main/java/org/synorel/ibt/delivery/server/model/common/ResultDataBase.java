package org.synorel.ibt.delivery.server.model.common;

import java.io.Serializable;

import org.synorel.util.classutil.ReflectionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for result data object.
 * 
 */
public abstract class ResultDataBase implements Serializable, Cloneable {
  private static final Logger Log = LoggerFactory.getLogger(ResultDataBase.class);
  private static final long serialVersionUID = 880380981908821381L;
  private String terminationCode = "9";
  private String backupTermCode = "0";

  /**
   * Copies are made reflectively. If that throws, the error is logged and this same instance is
   * returned, so the caller may end up sharing state with the object it meant to copy.
   */
  @Override
  public Object clone() {
    try {
      return ReflectionUtil.clone(this);
    } catch (Exception e) {
      Log.error("clone failed", e);
      return this;
    }
  }

  /**
   * Get the termination code of the object. The default is "9".
   * 
   * @return termination code
   */
  public String getTerminationCode() {
    return terminationCode;
  }

  /**
   * Set termination code. See {@link #getTerminationCode()}.
   * 
   * @param terminationCode
   *          the new termination code
   */
  public void setTerminationCode(String terminationCode) {
    // Only a code other than "9" or "8" is kept as backup, so the backup holds the last real code.
    // Example: setting "3", then "9", then "5" leaves backup "3" and current "5".
    if (!this.terminationCode.equals("9") &&
        !this.terminationCode.equals("8")) {
      // Keep the previous code as backup unless it is "9" or "8".
      backupTermCode = this.terminationCode;
    }
    this.terminationCode = terminationCode;
  }

  /**
   * Stays "0" until a code other than "9" or "8" has been replaced by a later set.
   */
  public String getBackupTerminationCode() {
    return backupTermCode;
  }

}
