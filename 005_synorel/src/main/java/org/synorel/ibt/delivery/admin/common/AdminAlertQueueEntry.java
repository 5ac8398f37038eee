/*
 * Represents one alert queued for the test administrator. It is either an IBT alert, whose display
 * text and note are looked up by alert type in two static tables, or a broadcast message that
 * carries its own text and note. Each entry keeps a program/admin key plus appointment and
 * registration ids. It also holds mutable display state that callers fill in after construction:
 * sequence number, seat, candidate name and accepted flag. setText and setNote can replace the
 * looked-up wording at any time.
 */
package org.synorel.ibt.delivery.admin.common;

import java.io.Serializable;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.componentdata.AdminAlert;
import org.synorel.ibt.delivery.common.componentdata.Program;

public class AdminAlertQueueEntry
  implements Serializable
{
  private static final long serialVersionUID = 874684492926653851L;
  
  private AdminAlert alert;
  private ProgramAdminKey progAdmKey;
  /**
   * -1 means no sequence number has been assigned; getSequenceNum returns -1 until setSequenceNum
   * is called.
   */
  private int seq = -1;
  private String apptNum;
  private String regSysId;
  
  private String text;
  private String note;
  private String seat;
  private boolean accepted;
  private String candidateName;
  private String typeDescription;
  
  /**
   * Maps each alert type to its one-line operator text. It is filled once by the static block and
   * shared by all instances; the shown code only reads it afterwards.
   */
  private static HashMap<AdminAlert,String> alertTexts = new HashMap<AdminAlert,String>();
  /**
   * Maps each alert type to longer guidance text. Several types map to an empty string, meaning
   * the text alone is shown with no extra guidance.
   */
  private static HashMap<AdminAlert,String> alertNotes;
  
  /**
   * Runs once when the class loads, before any constructor, so the lookups in the IBT constructor
   * always see fully populated tables. Both tables are filled for the same 21 alert types, so a
   * type has a note exactly when it has a text.
   */
  static
  {
    alertTexts.put(AdminAlert.START_USB,
                   "The candidate has started a break which is not part of the test."); 
    alertTexts.put(AdminAlert.END_USB, 
                   "The candidate has resumed testing."); 
    alertTexts.put(AdminAlert.START_BREAK,
                   "The candidate has reached the mandatory 10-minute break."); 
    alertTexts.put(AdminAlert.BREAK_TIME_EXPIRED,
                    "The mandatory break has ended for the candidate."); 
    alertTexts.put(AdminAlert.BREAK_LOCK_EXPIRED, 
                    "The break time has exceeded a secured time limit.");
    alertTexts.put(AdminAlert.CANDIDATE_INVOKED_UUB,
    	            "The candidate has started a break which ETS has authorized to be untimed.");
    alertTexts.put(AdminAlert.CANDIDATE_ENDED_UUB,
                   "The candidate has resumed testing.");
    alertTexts.put(AdminAlert.CACHE_PROXY_ERROR, 
                   "Cache proxy error, proxy stopping.");
    alertTexts.put(AdminAlert.FATAL_ERROR,
                    "Test driver error occurred."); 
    alertTexts.put(AdminAlert.US_LOCALE_NOT_AVAILABLE, 
                   "US English locale not available.");
    alertTexts.put(AdminAlert.MICROPHONE_CHECK_FAILED,
                   "Microphone check failed");
    alertTexts.put(AdminAlert.ZOOM_TEXT_ERROR,
                   "ZoomText problem.");
    alertTexts.put(AdminAlert.PACKAGE_NOT_AVAILABLE, 
                   "Cache Proxy unable to load a test package.");
    alertTexts.put(AdminAlert.IME_NOT_AVAILABLE, 
                   "IME not available for specified locale.");
    alertTexts.put(AdminAlert.FONT_NOT_AVAILABLE, 
                   "Font not available for specified locale");
    alertTexts.put(AdminAlert.REGISTRATION_NOT_AVAILABLE, 
                   "Registration not available.");
    alertTexts.put(AdminAlert.REGISTRATION_NOT_AVAILABLE_DISCONN, 
                   "Registration not available in disconnected mode.");
    alertTexts.put(AdminAlert.CLEP_PORTAL_CHECK_IN_ERROR, 
            "CLEP check-in error");
    alertTexts.put(AdminAlert.CLEP_PORTAL_CANCEL_ERROR, 
            "CLEP cancel check-in error");
    alertTexts.put(AdminAlert.CLEP_PORTAL_CONSUME_ERROR, 
            "CLEP Consume ticket error");
    alertTexts.put(AdminAlert.CLEP_END_OF_DAY_CLEAN_UP, 
            "CLEP End of day roster cleanup");
    
    alertNotes = new HashMap<AdminAlert,String>();
    alertNotes.put(AdminAlert.START_USB,
                   "Lengthy or repeated unscheduled breaks should be monitored and reported to Network Operations by documenting them in a CPR."); 
    alertNotes.put(AdminAlert.END_USB,
                   ""); 
    alertNotes.put(AdminAlert.START_BREAK, 
                   ""); 
    alertNotes.put(AdminAlert.BREAK_TIME_EXPIRED, 
                    "The Proctor should initiate the admin override to restart the exam."); 
    alertNotes.put(AdminAlert.BREAK_LOCK_EXPIRED, 
                    "The test cannot be restarted. If the test should be restarted, the Proctor is required to call the Help Desk.");
    alertNotes.put(AdminAlert.CANDIDATE_INVOKED_UUB,
    	           "The candidate is not required to resume testing until they are ready.");  
    alertNotes.put(AdminAlert.CANDIDATE_ENDED_UUB,
                   "");
    alertNotes.put(AdminAlert.CACHE_PROXY_ERROR, 
                   "An error was detected on the Cache Proxy.  Confirm that a problem exists, and attempt to restart the station. If unsuccessful, contact the helpdesk immediately.");
    alertNotes.put(AdminAlert.FATAL_ERROR, 
                    "Confirm the problem, then attempt to correct it by selecting the Restart Test option. The session will restart at the point of interruption"); 
    alertNotes.put(AdminAlert.US_LOCALE_NOT_AVAILABLE, 
                   "");
    alertNotes.put(AdminAlert.MICROPHONE_CHECK_FAILED,
                   "");
    alertNotes.put(AdminAlert.ZOOM_TEXT_ERROR, 
                   "");
    alertNotes.put(AdminAlert.PACKAGE_NOT_AVAILABLE, 
                    "");
    alertNotes.put(AdminAlert.IME_NOT_AVAILABLE, 
                    "");
    alertNotes.put(AdminAlert.FONT_NOT_AVAILABLE, 
            		"");
    alertNotes.put(AdminAlert.REGISTRATION_NOT_AVAILABLE, 
                   "");
    alertNotes.put(AdminAlert.REGISTRATION_NOT_AVAILABLE_DISCONN, 
                   "");
    alertNotes.put(AdminAlert.CLEP_PORTAL_CHECK_IN_ERROR, 
            "Error received from CLEP portal for checking in candidate");
    alertNotes.put(AdminAlert.CLEP_PORTAL_CANCEL_ERROR, 
            "Error received from CLEP portal for cancelleling the CLEP ticket ");
    alertNotes.put(AdminAlert.CLEP_PORTAL_CONSUME_ERROR, 
            "Error received from CLEP portal for consuming the CLEP ticket");
    alertNotes.put(AdminAlert.CLEP_END_OF_DAY_CLEAN_UP, 
            "All the candidates from the roster will be cleanedup except the candidates  those are currently taking the test");
  }
  
  /**
   * Use this constructor for IBT alerts; the text and note are taken
   * from the predefined alert tables.
   */
  public AdminAlertQueueEntry(AdminAlert alert, 
                              ProgramAdminKey progAdmKey, 
                              String apptNum,
                              String regSysId)
  {
    this.alert = alert;
    this.progAdmKey = progAdmKey;
    this.apptNum = apptNum;
    this.regSysId = regSysId;
    
    // HashMap.get returns null for a type missing from the tables, including IAS_BROADCAST_MESSAGE
    // or a null alert, so text and note stay null unless set later through setText and setNote.
    this.text = alertTexts.get(alert);
    this.note = alertNotes.get(alert);
    // The fixed label tells the two kinds of entry apart for display. There is no setter, so it
    // changes only through the choice of constructor.
    this.typeDescription = "IBT Alert";
  }
  
  /**
   * Use this constructor for IAS general broadcast messages.
   */
  public AdminAlertQueueEntry(ProgramAdminKey progAdmKey, String text, String note)
  {
    // A broadcast is not tied to a candidate, so apptNum and regSysId are left null and no table
    // lookup is done.
    this.alert =  AdminAlert.IAS_BROADCAST_MESSAGE;
    this.progAdmKey = progAdmKey;
    this.text = text;
    this.note = note;
    this.typeDescription = "Broadcast";
  }

  public AdminAlert getAlert()
  {
    return alert;
  }

  public int getSequenceNum()
  {
    return seq;
  }

  public void setSequenceNum(int seq)
  {
    this.seq = seq;
  }

  /**
   * getAdminCode and getProgram both read through progAdmKey, so either throws
   * NullPointerException if the entry was built with a null key.
   */
  public String getAdminCode()
  {
    return progAdmKey.getAdminName();
  }

  public Program getProgram()
  {
    return progAdmKey.getProgram();
  }

  public ProgramAdminKey getProgAdmKey()
  {
    return progAdmKey;
  }

  public String getText()
  {
    return text;
  }
  public String getNote()
  {
    return note;
  }

  public String getSeat()
  {
    return seat;
  }
  
  /**
   * Defaults to false until setAccepted is called.
   */
  public boolean isAccepted()
  {
    return accepted;
  }

  public void setAccepted(boolean accepted)
  {
    this.accepted = accepted;
  }

  public void setSeat(String seat)
  {
    this.seat = seat;
  }

  public String getApptNum()
  {
    return apptNum;
  }

  public String getRegSysId()
  {
    return regSysId;
  }

  public String getCandidateName()
  {
    return candidateName;
  }

  public void setCandidateName(String candidateName)
  {
    this.candidateName = candidateName;
  }

  public String getTypeDescription()
  {
    return typeDescription;
  }

  /**
   * Replaces whatever text the constructor set, including text taken from the alert table.
   */
  public void setText(String text)
  {
    this.text = text;
  }

  public void setNote(String note)
  {
    this.note = note;
  }
}
