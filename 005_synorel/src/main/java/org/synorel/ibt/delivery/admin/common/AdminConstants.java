/*
 * Gathers shared string constants: names of admin message spaces and targets, and property keys
 * for station settings. Most station keys are built by prefixing STATION_DEFAULT_PREFIX, so
 * changing that prefix renames all of them together. The proctor-threshold, install-folder and
 * score-field keys are written out in full and would not change with it.
 */
package org.synorel.ibt.delivery.admin.common;

public interface AdminConstants
{
  // Default message space.
  public final static String DEFAULT_MESSAGE_SPACE = "IbtAdminSystem";
  public final static String SECONDARY_IAS_SERVER_MESSAGE_SPACE = "SecondaryIASServer";
  public final static String LOCALSERVER_MESSAGE_TARGET = "IASLocalServer";
  public final static String STATION_DEFAULT_PREFIX = "ias.station.";
  /**
   * Concatenating compile-time constants still gives compile-time constants, which the compiler
   * inlines into classes that use them. Changing a value therefore takes effect only after those
   * classes are recompiled.
   */
  public final static String CP_URL = STATION_DEFAULT_PREFIX + "cp.url";
  public final static String TEST_MODE = STATION_DEFAULT_PREFIX + "test.mode";
  public final static String DA2_MODE = STATION_DEFAULT_PREFIX + "da2.mode";
  public final static String AO_PWD = STATION_DEFAULT_PREFIX + "ao.pwd";
  public final static String SITE_CODE = STATION_DEFAULT_PREFIX + "sitecode";
  public final static String SHOW_DEV_MODE_TOOLS = STATION_DEFAULT_PREFIX + "show.dev.tools";
  public final static String UPLOAD_LOGS_ON_FATAL_ERROR = STATION_DEFAULT_PREFIX + "upload.on.fatal.error";
  public final static String COLLECTOR_UPLOAD_DISABLED = STATION_DEFAULT_PREFIX + "collector.upload.disabled";
  public final static String STATION_SCREEN_LOCK_TIMEOUT = STATION_DEFAULT_PREFIX + "screen.lock.timeout";
  public final static String STATION_CP_POLLING_PERIOD = STATION_DEFAULT_PREFIX + "cp.polling.period";
  public final static String CAND_THRESHOLD_TWO_PROCTORS = "ias.candidate.threshold.requiring.two.proctors";
  public final static String CAND_THRESHOLD_THREE_PROCTORS = "ias.candidate.threshold.requiring.three.proctors";
  public final static String TRUEID_INSTALL_FOLDER = "ias.trueid.install.folder";
  /**
   * These score-field keys start with "ibt.station." instead of STATION_DEFAULT_PREFIX, so they
   * sit outside the "ias.station." key group.
   */
  public final static String CLEP_SCALE_SCORE_FIELD_ID = "ibt.station.CLEP.eskm.scaledScore.field" ;
  public final static String CLEP_ACE_SCORE1_FIELD_ID = "ibt.station.CLEP.eskm.aceScore1.field" ;
  public final static String CLEP_ACE_SCORE2_FIELD_ID = "ibt.station.CLEP.eskm.aceScore2.field" ;
}
