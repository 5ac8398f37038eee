package org.synorel.ibt.delivery.server.common.componentdata;

import java.util.ArrayList;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.server.common.cachedata.MessageCacheData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpLookupData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpScreenData;
import org.synorel.ibt.delivery.server.common.paramdata.HelpSuppressedData;

/**
 * <P>DESCRIPTION : Package data class. Inherit from node component data base
 * class. Holds message overrides, help overrides, help screens and review
 * parameter of the package.
 */

public class PackageData extends NodeCompDataBase implements MessageIF, HelpIF,
    HelpExtensionIF, ReviewIF {

  private static final long serialVersionUID = 5605299295403122629L;

  /** package's title in API schema test package */
  private String title;

  /** message override list in API schema test package */
  private ArrayList<MessageCacheData> messageList = new ArrayList<MessageCacheData>();

  /** help override list in API schema test package */
  private ArrayList<HelpLookupData> helpOverrideList = new ArrayList<HelpLookupData>();

  /** help screen list in API schema test package */
  private ArrayList<HelpScreenData> helpScreenList = new ArrayList<HelpScreenData>();

  /** whether is restart from pin. */
  private boolean isRestart;

  /** reference to pin version code. */
  private String pinVersionCode;

  /** review parameter in API schema test package */
  private ReviewParameter reviewParam;

  /** ets logo image attribute in API schema test package */
  private String etsLogoImageId;

  /** break button attribute in API schema test package */
  private ButtonAttributes adaBreakButton;

  /** option button attribute in API schema test package */
  private ButtonAttributes adaOptionButton;

  /** slider background image id in API schema test package */
  private String volumeSliderImagerId;

  /** slider knob image id in API schema test package */
  private String volumeSliderKnobImagerId;

  /** zoom level up button attribute in API schema test package */
  private ButtonAttributes zoomLevelUpButton;

  /** zoom level down button attribute in API schema test package */
  private ButtonAttributes zoomLevelDownButton;

  /** whether prebuilt object can be generated. */
  private boolean isPrebuiltObjectGeneratable = true;

  /** button texts component name. */
  private String buttonTextCompId;

  /** whether intended major institution. */
  private boolean isIntendedMajor;

  /** whether attend institution. */
  private boolean isAttendedInstitution;

  /** whether destination institution. */
  private boolean isDestinationInstitution;

  /** constructor. */
  public PackageData() {
    // A package always starts with the Linear algorithm. setAttribute can later replace it with
    // RANDOM or ROUND ROBIN.
    super();
    super.setCompClassName("org.synorel.ibt.delivery.server.controller.component.Package");
    super.setSelAlgName("org.synorel.ibt.delivery.server.controller.algorithm.Linear");
  }

  /**
   * get package's title in API schema test package.
   * 
   * @return String - package's title in API schema test package.
   */
  public String getTitle() {
    return title;
  }

  /**
   * set package's title in API schema test package.
   * 
   * @param title
   *          - package's title in API schema test package.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * whether have message override.
   * 
   * @return boolean - whether have message override.
   */
  public boolean hasMessageOverride() {
    return (messageList.size() > 0);
  }

  /**
   * get message override list.
   * 
   * @return MessageCacheData[] - message override list.
   */
  public MessageCacheData[] getMessageOverride() {
    // Returns null rather than an empty array when there are no overrides.
    MessageCacheData[] messages = null;
    if(messageList.size() > 0) {
      messages = new MessageCacheData[messageList.size()];
      messageList.toArray(messages);
    }
    return messages;
  }

  /**
   * add message data into message override list.
   * 
   * @param message
   *          - the new message data that will be added.
   */
  public void addMessageOverride(MessageCacheData message) {
    this.messageList.add(message);
  }

  /**
   * set message override data list.
   * 
   * @param msgDataList
   *          - message override data list.
   */
  public void setMessageOverride(ArrayList<MessageCacheData> msgDataList) {
    // Keeps the caller's list itself, so later changes to that list show through here. Passing
    // null makes hasMessageOverride throw.
    this.messageList = msgDataList;
  }

  /**
   * whether have help override.
   * 
   * @return boolean - whether have help override.
   */
  public boolean hasHelpOverride() {
    return (helpOverrideList.size() > 0);
  }

  /**
   * get help override list.
   * 
   * @return HelpLookupData[] - help override list.
   */
  public HelpLookupData[] getHelpOverride() {
    HelpLookupData[] helpOverride = null;
    if(helpOverrideList.size() > 0) {
      helpOverride = new HelpLookupData[helpOverrideList.size()];
      helpOverrideList.toArray(helpOverride);
    }
    return helpOverride;
  }

  /**
   * add help data into help override list.
   * 
   * @param helpOverride
   *          - the new help data that will be added.
   */
  public void addHelpOverride(HelpLookupData helpOverride) {
    this.helpOverrideList.add(helpOverride);
  }

  /**
   * set help override data list.
   * 
   * @param helpData
   *          - help override data list.
   */
  public void setHelpOverride(ArrayList<HelpLookupData> helpData) {
    // Keeps the caller's list itself. Passing null makes hasHelpOverride throw.
    this.helpOverrideList = helpData;
  }

  /**
   * whether help screen is suppressed.
   * 
   * @return boolean - whether help screen is suppressed.
   */
  public boolean hasHelpSuppress() {
    // A package never suppresses help; this always returns false.
    return false;
  }

  /**
   * get help screen suppress data.
   * 
   * @return HelpSuppressedData - help screen suppress data.
   */
  public HelpSuppressedData getHelpSuppress() {
    // Always null, matching hasHelpSuppress returning false.
    return null;
  }

  /**
   * whether have help screen.
   * 
   * @return boolean - whether have help screen.
   */
  public boolean hasHelpScreen() {
    return (helpScreenList.size() > 0);
  }

  /**
   * get help screen list.
   * 
   * @return HelpScreenData[] - help screen list.
   */
  public HelpScreenData[] getHelpScreen() {
    // Returns null rather than an empty array when there are no help screens.
    HelpScreenData[] helpScreen = null;
    if(helpScreenList.size() > 0) {
      helpScreen = new HelpScreenData[helpScreenList.size()];
      helpScreenList.toArray(helpScreen);
    }
    return helpScreen;
  }

  /**
   * add help data into help screen list.
   * 
   * @param button
   *          - the new help data that will be added.
   */
  public void addHelpScreen(HelpScreenData button) {
    this.helpScreenList.add(button);
  }

  /**
   * set help screen data list.
   * 
   * @param helpScreenList
   *          - help screen data list.
   */
  public void setHelpScreen(ArrayList<HelpScreenData> helpScreenList) {
    this.helpScreenList = helpScreenList;
  }

  /**
   * whether is restart from pin.
   * 
   * @return boolean - whether is restart from pin.
   */
  public boolean isRestart() {
    return isRestart;
  }

  /**
   * set whether is restart from pin.
   * 
   * @param isRestart
   *          - whether is restart from pin.
   */
  public void setRestart(boolean isRestart) {
    this.isRestart = isRestart;
  }

  /**
   * whether have review parameter.
   * 
   * @return boolean - whether have review parameter.
   */
  public boolean hasReviewParam() {
    return (reviewParam != null);
  }

  /**
   * get review parameter.
   * 
   * @return ReviewParameter - review parameter.
   */
  public ReviewParameter getReviewParam() {
    // Creates an empty parameter lazily on first read, so after any call here hasReviewParam
    // returns true.
    if(reviewParam == null) {
      reviewParam = new ReviewParameter();
    }
    return reviewParam;
  }

  /**
   * set review parameter.
   * 
   * @param param
   *          - review parameter.
   */
  public void setReviewParam(ReviewParameter param) {
    reviewParam = param;
  }

  /**
   * get pin version code.
   * 
   * @return String - pin version code.
   */
  public String getPinVersionCode() {
    return pinVersionCode;
  }

  /**
   * set pin version code.
   * 
   * @param pinVersionCode
   *          - pin version code.
   */
  public void setPinVersionCode(String pinVersionCode) {
    this.pinVersionCode = pinVersionCode;
  }

  /**
   * get ets logo image attribute in API schema test package.
   * 
   * @return String - API schema test package.
   */
  public String getEtsLogoImageId() {
    return etsLogoImageId;
  }

  /**
   * set ets logo image attribute in API schema test package.
   * 
   * @param imageId
   *          - ets logo image id in API schema test package.
   */
  public void setEtsLogoImageId(String imageId) {
    etsLogoImageId = imageId;
  }

  /**
   * get break button attribute in API schema test package.
   * 
   * @return ButtonAttributes - break button attribute in API schema test package.
   */
  public ButtonAttributes getAdaBreakButton() {
    return adaBreakButton;
  }

  /**
   * set break button attribute in API schema test package.
   * 
   * @param button
   *          - break button attribute in API schema test package.
   */
  public void setAdaBreakButton(ButtonAttributes button) {
    adaBreakButton = button;
  }

  /**
   * get option button attribute in API schema test package.
   * 
   * @return ButtonAttributes - option button attribute in API schema test
   *         package.
   */
  public ButtonAttributes getAdaOptionButton() {
    return adaOptionButton;
  }

  /**
   * set option button attribute in API schema test package.
   * 
   * @param button
   *          - option button attribute in API schema test package.
   */
  public void setAdaOptionButton(ButtonAttributes button) {
    adaOptionButton = button;
  }

  /**
   * get slider background image id in API schema test package.
   * 
   * @return String - slider background image id in API schema test package.
   */
  public String getVolumeSliderImagerId() {
    return volumeSliderImagerId;
  }

  /**
   * set slider background image id in API schema test package.
   * 
   * @param imageId
   *          - slider background image id in API schema test package.
   */
  public void setVolumeSliderImagerId(String imageId) {
    volumeSliderImagerId = imageId;
  }

  /**
   * get slider knob image id in API schema test package.
   * 
   * @return String - slider knob image id in API schema test package.
   */
  public String getVolumeSliderKnobImagerId() {
    return volumeSliderKnobImagerId;
  }

  /**
   * set slider knob image id in API schema test package.
   * 
   * @param imageId
   *          - slider knob image id in API schema test package.
   */
  public void setVolumeSliderKnobImagerId(String imageId) {
    volumeSliderKnobImagerId = imageId;
  }

  /**
   * get zoom level up button attribute in API schema test package.
   * 
   * @return ButtonAttributes - zoom level up button attribute in API schema test
   *         package.
   */
  public ButtonAttributes getZoomLevelUpButton() {
    return zoomLevelUpButton;
  }

  /**
   * set zoom level up button attribute in API schema test package.
   * 
   * @param button
   *          - zoom level up button attribute in API schema test package.
   */
  public void setZoomLevelUpButton(ButtonAttributes button) {
    zoomLevelUpButton = button;
  }

  /**
   * get zoom level down button attribute in API schema test package.
   * 
   * @return ButtonAttributes - zoom level down button attribute in API schema test
   *         package.
   */
  public ButtonAttributes getZoomLevelDownButton() {
    return zoomLevelDownButton;
  }

  /**
   * set zoom level down button attribute in API schema test package.
   * 
   * @param button
   *          - zoom level down button attribute in API schema test package.
   */
  public void setZoomLevelDownButton(ButtonAttributes button) {
    zoomLevelDownButton = button;
  }

  /**
   * get button texts component name.
   * 
   * @return String - button texts component name.
   */
  public String getButtonTextCompId() {
    return buttonTextCompId;
  }

  /**
   * set button texts component name.
   * 
   * @param compId
   *          - button texts component name.
   */
  public void setButtonTextCompId(String compId) {
    buttonTextCompId = compId;
  }

  /**
   * whether intended major institution.
   * 
   * @return boolean - whether intended major institution.
   */
  public boolean isIntendedMajor() {
    return isIntendedMajor;
  }

  /**
   * set intended major flag.
   * 
   * @param isIntendedMajor
   *          - intended major flag.
   */
  public void setIntendedMajor(boolean isIntendedMajor) {
    this.isIntendedMajor = isIntendedMajor;
  }

  /**
   * whether attended institution.
   * 
   * @return boolean - whether attended institution.
   */
  public boolean isAttendedInstitution() {
    return isAttendedInstitution;
  }

  /**
   * set attended institution flag.
   * 
   * @param isAttendedInstitution
   *          - the attended institution flag.
   */
  public void setAttendedInstitution(boolean isAttendedInstitution) {
    this.isAttendedInstitution = isAttendedInstitution;
  }

  /**
   * whether destination institution.
   * 
   * @return boolean - whether destination institution.
   */
  public boolean isDestinationInstitution() {
    return isDestinationInstitution;
  }

  /**
   * set destination institution flag.
   * 
   * @param isDestinationInstitution
   *          - destination institution flag.
   */
  public void setDestinationInstitution(boolean isDestinationInstitution) {
    this.isDestinationInstitution = isDestinationInstitution;
  }

  /**
   * get first session data in this package.
   * 
   * @return SessionData - first session data.
   */
  public SessionData getFirstSessionData() {
    // Returns the first child that is a session, skipping any other kinds of component.
    CompDataBase[] compList = this.getCompList();
    if(compList != null) {
      for (CompDataBase data : compList) {
        if(data instanceof SessionData) {
          return (SessionData) data;
        }
      }
    }
    return null;
  }

  /**
   * get next session data in this package from the specified session data.
   * 
   * @param sessionId
   *          - specified session id.
   * @return SessionData - next session data.
   */
  public SessionData getNextSessionData(String sessionId) {
    CompDataBase[] compList = this.getCompList();
    if(compList != null) {
      for (int i = 0; i < compList.length; i++) {
        if(compList[i] instanceof SessionData) {
          // Session ids are compared with equals, so a null session id in the list would throw
          // here.
          if(((SessionData) compList[i]).getSessionId().equals(sessionId)) {
            if(i < compList.length - 1) {
              // Returns the first session after the matching one, skipping other kinds of
              // component.
              for (int j = i + 1; j < compList.length; j++) {
                if(compList[j] instanceof SessionData) {
                  return (SessionData) compList[j];
                }
              }
              return null;
            }
            else {
              return null;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * get specified session data in this package.
   * 
   * @param sessionId
   *          - specified session id.
   * @return SessionData - specified session data.
   */
  public SessionData getSessionData(String sessionId) {
    CompDataBase[] compList = this.getCompList();
    if(compList != null) {
      for (CompDataBase data : compList) {
        if(data instanceof SessionData) {
          if(((SessionData) data).getSessionId().equals(sessionId)) {
            return (SessionData) data;
          }
        }
      }
    }
    return null;
  }

  /**
   * whether prebuilt object can be genertated.
   * 
   * @return boolean - whether prebuilt object can be genertated.
   */
  public boolean isPrebuiltObjectGeneratable() {
    return isPrebuiltObjectGeneratable;
  }

  /**
   * set flag denoting prebuilt item object cannot be genertated.
   * 
   * @param isGeneratable
   *          - whether prebuilt item object can be genertated.
   */
  public void setPrebuiltObjectGeneratable(boolean isGeneratable) {
    // One-way latch: once set to false, the value can never return to true.
    if(isPrebuiltObjectGeneratable) {
      isPrebuiltObjectGeneratable = isGeneratable;
    }
  }

  /**
   * remove unused test data. Only test data whose base form template matches
   * the given id is kept in the specified test set.
   * 
   * @param testSetId - test set id.
   * @param delTempId - base form template id.
   */
  public void removeUnusedTestData(String testSetId, String delTempId) {
    CompDataBase[] pkgCompList;
    CompDataBase[] sesCompList;
    ArrayList<CompDataBase> tstList;
    pkgCompList = this.getCompList();
    // Assumes the package and every session have a non-null child list; a null list throws.
    for (CompDataBase pkgComp : pkgCompList) {
      if(pkgComp instanceof SessionData) {
        sesCompList = ((SessionData) pkgComp).getCompList();
        for (CompDataBase sesComp : sesCompList) {
          if(sesComp instanceof TestSetData
              && sesComp.getCompId().equals(testSetId)) {
            TestSetData tssData = (TestSetData) sesComp;
            tstList = new ArrayList<CompDataBase>();
            for (CompDataBase compData : tssData.getCompList()) {
              if(compData instanceof TestData) {
                TestData testData = (TestData) compData;
                // Matching ignores case. Tests whose template differs are dropped, while non-test
                // children of the test set are dropped too.
                if(testData.getBaseFormTemplate().equalsIgnoreCase(delTempId)) {
                  tstList.add(compData);
                }
              }
            }
            // If nothing matched, the list is empty and the setter keeps the old children, so the
            // test set stays unchanged.
            tssData.setCompList(tstList);
          }
        }
      }
    }
  }

  /**
   * get list of test set id.
   * 
   * @return List<String> - list of test set id.
   */
  public List<String> getTestSetList() {
    List<String> list = new ArrayList<String>();

    CompDataBase[] compList = this.getCompList();
    if(compList != null) {
      for (CompDataBase compData : compList) {
        if(compData instanceof SessionData) {
          SessionData sessionData = (SessionData) compData;
          for (CompDataBase compData1 : sessionData.getCompList()) {
            if(compData1 instanceof TestSetData) {
              list.add(compData1.getCompId());
            }
          }
          // Only the first session's test sets are listed; later sessions are not scanned.
          break;
        }
      }
    }

    return list;
  }
}
