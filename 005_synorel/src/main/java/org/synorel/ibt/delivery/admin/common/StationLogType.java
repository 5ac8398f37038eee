/*
 * Defines a fixed set of named station-log kinds as shared StationLogType constants, plus one
 * string key. Each constant holds only the name passed to the ConstantObject superclass.
 */
package org.synorel.ibt.delivery.admin.common;

import org.synorel.util.classutil.ConstantObject;

public class StationLogType extends ConstantObject {

  //constants
  public static final StationLogType LOG_MESSAGE = new StationLogType("LOG_MESSAGE");
  public static final StationLogType CPR_DATA = new StationLogType("CPR_DATA");
  public static final StationLogType PR_DATA = new StationLogType("PR_DATA");
  /**
   * The stored name is "TEST_SETUP", which differs from the field name, so anything matching on
   * getName() must use the shorter text.
   */
  public static final StationLogType TEST_SETUP_DATA = new StationLogType("TEST_SETUP");
  public static final StationLogType CHECK_IN_DATA = new StationLogType("CHECK_IN_DATA");
  public static final StationLogType RESET_CHECK_IN_DATA = new StationLogType("RESET_CHECK_IN_DATA");
  public static final StationLogType SYSTEM_REQUIREMENT_LOG = new StationLogType("SYSTEM_REQUIREMENT_LOG");
  public static final StationLogType STN_APPOINTMENT_STATUS = new StationLogType("STN_APPOINTMENT_STATUS");
  public static final StationLogType STATTION_INFO = new StationLogType("STATTION_INFO");
  public static final StationLogType ATS_MESSAGE = new StationLogType("ATS_MESSAGE");
  public static final StationLogType HEAD_SET_INFO = new StationLogType("HEAD_SET_INFO");
  public static final StationLogType STAFF_PHOTO_BIOMETRICS = new StationLogType("STAFF_PHOTO_BIOMETRICS");
  public static final StationLogType STAFF_VOICE_BIOMETRICS = new StationLogType("STAFF_VOICE_BIOMETRICS");
  public static final StationLogType STAFF_CHECK_OUT_DATA = new StationLogType("STAFF_CHECK_OUT_DATA");

  /**
   * Key for the tca phone number
   */
  public static final String TCA_PHONE_NUMBER = "TCAPhoneNumber";

  //constructors
  protected StationLogType(String name) {
      // The constructor is protected, so further kinds can only come from this class or its
      // subclasses.
      super(name);
  }

    @Override
    public String toString(){
        // Produces a tab-indented, newline-ended line such as "\tname = CPR_DATA\n", in the same
        // form that other toString methods here use for multi-line dumps.
        StringBuffer buff = new StringBuffer();
        buff.append("\tname = ").append(getName()).append("\n");
        return buff.toString();
    }

}
