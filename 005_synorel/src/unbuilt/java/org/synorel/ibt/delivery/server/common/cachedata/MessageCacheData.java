package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.componentdata.MessageData;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ClientInstruction;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.MoveToNextItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.RedisplayCurrentItem;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.ReturnToWhereIWas;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.util.classutil.ReflectionUtil;

/**
 * Object that will carry the information to display message.
 *
 */
public class MessageCacheData implements Serializable {
  /**
   * Attribute that define the size of display in terms of constant value: SIZE_FULL.
   */
  public static final int SIZE_FULL = 10;
  /**
   * Attribute that define the size of display in terms of constant value: SIZE_SMALL.
   */
  public static final int SIZE_SMALL = 11;

  /**
   * A constant value for defining CENTER position.
   */
  public static final int CENTER = 12;
  /**
   * A constant value for defining UPPER_LEFT position.
   */
  public static final int UPPER_LEFT = 13;
  /**
   * A constant value for defining UPPER_RIGHT position.
   */
  public static final int UPPER_RIGHT = 14;
  /**
   * A constant value for defining LOWER_LEFT position.
   */
  public static final int LOWER_LEFT = 15;
  /**
   * A constant value for defining LOWER_RIGHT position.
   */
  public static final int LOWER_RIGHT = 16;

  /**
   * Constant to define message delivery attribute: deliver only once.
   */
  public static final int MSG_DELIVERY_ONCE = 17;
  /**
   * Constant to define message delivery attribute: deliver always.
   */
  public static final int MSG_DELIVERY_ALWAYS = 18;
  /**
   * Constant to define message delivery attribute: deliver suppress.
   */
  public static final int MSG_DELIVERY_SUPPRESS = 19;
  /**
   * Constant to define message destination: no destination.
   */
  public static final int MSG_DESTINATION_NONE = 20;
  /**
   * Constant to define message destination: testing station only.
   */
  public static final int MSG_DESTINATION_TEST_STATION = 21;
  /**
   * Constant to define message destination: admin only.
   */
  public static final int MSG_DESTINATION_ADMIN = 22;
  /**
   * Constant to define message destination: both testing station and admin.
   */
  public static final int MSG_DESTINATION_BOTH = 23;

  /**
   * Not available numeric field value.
   */
  public static final int NA = 999;

  /**
   * Serial version id.
   */
  private static final long serialVersionUID = -1756894468522995655L;

  /**
    * The unique identifier for the component.
    */
  private String compId;
  /**
   * Uniquely identifies the message.
   */
  private int msgId;

  /**
   * Name of the message.
   */
  private String description;

  /**
   * Text content of the message.
   */
  private String content;

  /**
   * Title of the message popup window.
   */
  private String title;

  /**
   * Display character size of the message popup window.
   */
  private int displaySize;

  /**
   * Location of the message popup window.
   */
  private int position;

  /**
   * Contains a list of message button.
   */
  private List<ButtonAttributes> msgButtonList = new ArrayList<ButtonAttributes>();

  /**
   * msgMouseUsed flag.
   */
  private boolean mouseUsed;

  /**
   * Timer limit.
   */
  private int timeLimit;

  /**
   * Defines the method of delivery for this message.
   */
  private int msgDeliveryType = NA;

  /**
   * Defines the destination for message suppression or delivery.
   */
  private int msgDestination = NA;

  /**
   * Defines if the user can dismiss this message by pressing
   * buttons.
   */
  private boolean btnDismissed;

  /**
   * Defines if the administrative staff is allowed to take actions
   * on the administrative interface to dismiss messages.
   */
  private boolean adminAllowed;

  /**
   * Defines if the message can't be dismissed before the time
   * limit.
   */
  private boolean timerDismissed;

  /**
   * Defines if the message will dismiss itself after the message
   * time limit runs out.
   */
  private boolean autoDismissed;

  /**
   * A hashmap that stores the tokens that are relevant to this
   * message. The hashmap is keyed by the token index (as integer),
   * and the value is the token itself.
   */
  private HashMap<Integer, String> tokenLookup = new HashMap<Integer, String>();

  /**
   * Creates a new instance of MessageCacheData.
   */
  public MessageCacheData() {
  }// end MessageCacheData

  /**
   * Creates a new instance of MessageCacheData.
   * @param newCompId New component id
   * @param newMsgId New message id
   */
  public MessageCacheData(final String newCompId, final int newMsgId) {
    // All other fields keep their defaults: delivery type and destination start at NA, and display
    // size and position start at 0, which matches no constant.
    compId = newCompId;
    msgId = newMsgId;
  }// end MessageCacheData

  /**
   * Clones this object.
   * @return A clone of this instance.
   * @exception CloneNotSupportedException Thrown if object cloning fails
   */
  public Object clone() throws CloneNotSupportedException {
    try {
      // The copy is made by ReflectionUtil; any failure there becomes a CloneNotSupportedException
      // that keeps only the message.
      return ReflectionUtil.clone(this);
    }// end try
    catch (Exception e) {
      throw new CloneNotSupportedException("Could not clone:" + e.getMessage());
    }// end catch
  }// end clone

  /**
   * This method will convert the MessageCacheData into corresponding
   * MessageData object which can be used to build clientInstruction.
   * @return Corresponding MessageData object
   */
  public MessageData getMessageData() {
    // Only compId, buttons, msgId, popup flag and adminAllowed are carried over; content, title,
    // timer and dismissal flags are not.
    MessageData message = new MessageData(compId);
    if (msgButtonList.size() > 0) {
      ButtonAttributes[] buttonattributes = new ButtonAttributes[msgButtonList.size()];
      msgButtonList.toArray(buttonattributes);
      message.addAllMessageButtons(buttonattributes);
    }// end if
    message.setMsgSequence(msgId);
    // Popup is used only for SIZE_SMALL. An unset size of 0 or SIZE_FULL gives a full display.
    message.setUsePopup(displaySize == SIZE_SMALL);
    message.setAdminAllowed(adminAllowed);
    return message;
  }// end getMessageData

  /**
   * Returns the unique identifier for the component.
   * @return Returns the id.
   */
  public String getCompId() {
    return compId;
  }// end getCompId

  /**
   * Sets the unique identifier for the component.
   * @param newId The id to set.
   */
  public void setCompId(final String newId) {
    compId = newId;
  }// end setCompId

  /**
   * Returns the description for the component.
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }// end getDescription

  /**
   * Sets the description for the message.
   * @param newDescription The description to set.
   */
  public void setDescription(final String newDescription) {
    description = newDescription;
  }// end setDescription

  /**
   * Returns the text content of the message.
   * @return Returns the content.
   */
  public String getContent() {
    return content;
  }// end getContent

  /**
   * Sets the text content of the message.
   * @param newContent The content to set.
   */
  public void setContent(final String newContent) {
    content = newContent;
  }// end setContent

  /**
   * Returns the title of the message popup window.
   * @return Returns the title.
   */
  public String getTitle() {
    return title;
  }// end getTitle

  /**
   * Sets the title of the message popup window.
   * @param newTitle The title to set.
   */
  public void setTitle(final String newTitle) {
    title = newTitle;
  }// end setTitle

  /**
   * Returns the display character size of the message popup window.
   * @return Returns the displaySize.
   */
  public int getDisplaySize() {
    return displaySize;
  }// end getDisplaySize

  /**
   * Sets the display character size of the message popup window.
   * @param newDisplaySize The displaySize to set.
   */
  public void setDisplaySize(final int newDisplaySize) {
    // Accepts both the external codes 1 and 2 and the constants themselves, so a stored value can
    // be set back and keep its meaning.
    switch (newDisplaySize) {
    case 1:
    case SIZE_FULL:
      displaySize = SIZE_FULL;
      break;
    case 2:
    case SIZE_SMALL:
      displaySize = SIZE_SMALL;
      break;
    // An unknown value leaves the current size unchanged rather than resetting it.
    default:
      // We should not define any other value, so ignore.
      break;
    }// end switch
  }// end setDisplaySize

  /**
   * Determines the display size by its text.
   * @param newDisplaySize String for display size
   */
  public void setDisplaySize(final String newDisplaySize) {
    // Matching is exact and case sensitive; any other text, including null, leaves the size
    // unchanged.
    if ("SIZE_FULL".equals(newDisplaySize)) {
      displaySize = SIZE_FULL;
    }// end if
    if ("SIZE_SMALL".equals(newDisplaySize)) {
      displaySize = SIZE_SMALL;
    }// end if
  }// end setDisplaySize

  /**
   * Returns the location of the message popup window.
   * @return Returns the position.
   */
  public int getPosition() {
    return position;
  }// end getPosition

  /**
   * Sets the location of the message popup window.
   * @param newPosition The position to set.
   */
  public void setPosition(final int newPosition) {
    // Codes 1 to 5 map to CENTER through LOWER_RIGHT in that order; the constants 12 to 16 map to
    // themselves.
    switch (newPosition) {
    case 1:
    case CENTER:
      position = CENTER;
      break;
    case 2:
    case UPPER_LEFT:
      position = UPPER_LEFT;
      break;
    case 3:
    case UPPER_RIGHT:
      position = UPPER_RIGHT;
      break;
    case 4:
    case LOWER_LEFT:
      position = LOWER_LEFT;
      break;
    case 5:
    case LOWER_RIGHT:
      position = LOWER_RIGHT;
      break;
    // Unknown values are ignored, so the position can stay 0 if nothing valid was ever set.
    default:
      // We should not define any other value, so ignore.
      break;
    }// end switch
  }// end setPosition

  /**
   * Sets the location of the message popup window by using String comparsion.
   * @param newPosition The Strng of position to set.
   */
  public void setPosition(final String newPosition) {
    // Only one branch can match because equals is exact; unmatched text leaves the position as it
    // was.
    if ("CENTER".equals(newPosition)) {
      position = CENTER;
    }// end if
    if ("UPPER_LEFT".equals(newPosition)) {
      position = UPPER_LEFT;
    }// end if
    if ("UPPER_RIGHT".equals(newPosition)) {
      position = UPPER_RIGHT;
    }// end if
    if ("LOWER_LEFT".equals(newPosition)) {
      position = LOWER_LEFT;
    }// end if
    if ("LOWER_RIGHT".equals(newPosition)) {
      position = LOWER_RIGHT;
    }// end if
  }// end setPosition

  /**
   * @return Returns the msgButton.
   */
  public List<ButtonAttributes> getMsgButton() {
    // Returns the internal list itself, so changes by the caller change this object.
    return msgButtonList;
  }// end getMsgButton

  /**
   * @param newMsgButton The msgButton to set.
   */
  public void setMsgButton(final ButtonAttributes[] newMsgButton) {
    if (newMsgButton != null) {
      // This appends to the existing buttons instead of replacing them; calling it twice doubles
      // the list.
      msgButtonList.addAll(Arrays.asList(newMsgButton));
    }// end if
    else {
      // A null array is the only way here to empty the list.
      msgButtonList.clear();
    }// end else
  }// end setMsgButton

  /**
   * Add a new msgButton to this object.
   * @param newMsgButton Message button attributes to add
   */
  public void addMsgButton(final ButtonAttributes newMsgButton) {
    // Null is not filtered out and would be passed on to getMessageData and toString.
    msgButtonList.add(newMsgButton);
  }// end addMsgButton

  /**
   * @return Returns the mouseUsed.
   */
  public boolean isMouseUsed() {
    return mouseUsed;
  }// end isMouseUsed

  /**
   * @param newMouseUsed The mouseUsed to set.
   */
  public void setMouseUsed(final boolean newMouseUsed) {
    mouseUsed = newMouseUsed;
  }// end setMouseUsed

  /**
   * @return Returns the timeLimit.
   */
  public int getTimeLimit() {
    return timeLimit;
  }// end getTimeLimit

  /**
   * @param newTimeLimit The timeLimit to set.
   */
  public void setTimeLimit(final int newTimeLimit) {
    timeLimit = newTimeLimit;
  }// end setTimeLimit

  /**
   * @return Returns the msgId.
   */
  public int getMsgId() {
    return msgId;
  }// end getMsgId

  /**
   * @param newMsgId The msgId to set.
   */
  public void setMsgId(final int newMsgId) {
    msgId = newMsgId;
  }// end setMsgId

  /**
   * @return Returns the msgDestination.
   */
  public int getMsgDestination() {
    return msgDestination;
  }// end getMsgDestination

  /**
   * @param newMsgDestination The msgDestination to set.
   */
  public void setMsgDestination(final int newMsgDestination) {
    // Codes 0 to 3 map to NONE, TEST_STATION, ADMIN and BOTH; the constants 20 to 23 map to
    // themselves.
    switch (newMsgDestination) {
    case 0:
    case MSG_DESTINATION_NONE:
      msgDestination = MSG_DESTINATION_NONE;
      break;
    case 1:
    case MSG_DESTINATION_TEST_STATION:
      msgDestination = MSG_DESTINATION_TEST_STATION;
      break;
    case 2:
    case MSG_DESTINATION_ADMIN:
      msgDestination = MSG_DESTINATION_ADMIN;
      break;
    case 3:
    case MSG_DESTINATION_BOTH:
      msgDestination = MSG_DESTINATION_BOTH;
      break;
    default:
      // Unknown codes keep the previous value, which is NA (999) if no valid code was ever set.
      break;
    }// end switch
  }// end setMsgDestination

  /**
   * @return Returns the msgDeliveryType.
   */
  public int getMsgDeliveryType() {
    return msgDeliveryType;
  }// end getMsgDeliveryType

  /**
   * @param newMsgDeliveryType The msgDeliveryType to set.
   */
  public void setMsgDeliveryType(final int newMsgDeliveryType) {
    // Codes 0 to 2 map to ONCE, ALWAYS and SUPPRESS; the constants 17 to 19 map to themselves.
    switch (newMsgDeliveryType) {
    case 0:
    case MSG_DELIVERY_ONCE:
      msgDeliveryType = MSG_DELIVERY_ONCE;
      break;
    case 1:
    case MSG_DELIVERY_ALWAYS:
      msgDeliveryType = MSG_DELIVERY_ALWAYS;
      break;
    case 2:
    case MSG_DELIVERY_SUPPRESS:
      msgDeliveryType = MSG_DELIVERY_SUPPRESS;
      break;
    default:
        // An unknown code leaves the previous value, which starts as NA.
        break;
    }// end switch
  }// end setMsgDeliveryType

  /**
   * @return Returns the btnDismissed.
   */
  public boolean isBtnDismissed() {
    return btnDismissed;
  }// end isBtnDismissed

  /**
   * @param newBtnDismissed The btnDismissed to set.
   */
  public void setBtnDismissed(final boolean newBtnDismissed) {
    btnDismissed = newBtnDismissed;
  }// end setBtnDismissed

  /**
   * @return Returns the adminAllowed.
   */
  public boolean isAdminAllowed() {
    return adminAllowed;
  }// end isAdminAllowed

  /**
   * @param newAdminAllowed The adminAllowed to set.
   */
  public void setAdminAllowed(final boolean newAdminAllowed) {
    adminAllowed = newAdminAllowed;
  }// end setAdminAllowed

  /**
   * @return Returns the timerDismissed.
   */
  public boolean isTimerDismissed() {
    return timerDismissed;
  }// end isTimerDismissed

  /**
   * @param newTimerDismissed The timerDismissed to set.
   */
  public void setTimerDismissed(final boolean newTimerDismissed) {
    timerDismissed = newTimerDismissed;
  }// end setTimerDismissed

  /**
   * @return Returns the autoDismissed.
   */
  public boolean isAutoDismissed() {
    return autoDismissed;
  }// end isAutoDismissed

  /**
   * @param newAutoDismissed The autoDismissed to set.
   */
  public void setAutoDismissed(final boolean newAutoDismissed) {
    autoDismissed = newAutoDismissed;
  }// end setAutoDismissed

  /**
   * Add token object to the instance's internal token list.
   * @param key The key value, index of the token
   * @param token The token value to add
   */
  public void addToken(final Integer key, final String token) {
    // Null keys or tokens are dropped without notice, so getToken returns null for them just as
    // for a missing index.
    if ((key != null) && (token != null)) {
      // A repeated key replaces the earlier token.
      tokenLookup.put(key, token);
    }// end if
  }// end addToken

  /**
   * Returns a token in the internal token list with the specified token index.
   * @param key The key value
   * @return The token if found, null otherwise.
   */
  public String getToken(final Integer key) {
    return tokenLookup.get(key);
  }// end getToken

  /**
   * Returns a string representation of this object.
   * @return A String presentation of this instance
   */
  public String toString() {
    StringBuffer strBuf = new StringBuffer("  MessageCacheData - ");
    strBuf.append(compId);
    strBuf.append(":\n");

    strBuf.append("    Title = ");
    strBuf.append(title);
    strBuf.append("\n");

    strBuf.append("    displaySize = ");
    strBuf.append(displaySize);
    strBuf.append("\n");

    strBuf.append("    position = ");
    strBuf.append(position);
    strBuf.append("\n");

    strBuf.append("    mouseUsed = ");
    strBuf.append(mouseUsed);
    strBuf.append("\n");

    strBuf.append("    timeLimit = ");
    strBuf.append(timeLimit);
    strBuf.append("\n");

    strBuf.append("    Title = ");
    strBuf.append(title);
    strBuf.append("\n");

    strBuf.append("    msgDeliveryType = ");
    strBuf.append(msgDeliveryType);
    strBuf.append("\n");

    strBuf.append("    msgDestination = ");
    strBuf.append(msgDestination);
    strBuf.append("\n");

    strBuf.append("    btnDismissed = ");
    strBuf.append(btnDismissed);
    strBuf.append("\n");

    strBuf.append("    adminAllowed = ");
    strBuf.append(adminAllowed);
    strBuf.append("\n");

    strBuf.append("    timerDismissed = ");
    strBuf.append(timerDismissed);
    strBuf.append("\n");

    strBuf.append("    autoDismissed = ");
    strBuf.append(autoDismissed);
    strBuf.append("\n");

    // Buttons are numbered from 1 in the output, with each button's own toString after its header.
    for (int i = 0; i < msgButtonList.size(); i++) {
      strBuf.append("    Message Button ");
      strBuf.append(i + 1);
      strBuf.append(":\n");

      strBuf.append(msgButtonList.get(i));
    }// end for

    return strBuf.toString();
  }// end toString

  /**
   * Performs the mapping between the expected button ids and proper
   * custom instruction.
   * @param id The id of the button
   * @return The custom instruction that need to be sent to UI
   */
  public static ClientInstruction mapAction(final int id) {
    // Only RET_TO_DIR, PROCEED, RET_TO_WHERE, REVIEW, RET_TO_QUEST, SAVE and REPLACE produce an
    // instruction. Every other id, known or unknown, gives null, so callers must handle null.
    if (id == ToolbarButton.BTN_ID_BAD.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_RET_TO_DIR.getId()) {
      // RET_TO_DIR and RET_TO_WHERE both give ReturnToWhereIWas.
      return new ReturnToWhereIWas();
    }// end if
    else if (id == ToolbarButton.BTN_ID_PROCEED.getId()) {
      return new MoveToNextItem();
    }// end if
    else if (id == ToolbarButton.BTN_ID_RET_TO_WHERE.getId()) {
      return new ReturnToWhereIWas();
    }// end if
    else if (id == ToolbarButton.BTN_ID_REVIEW.getId()) {
      return new DisplayReview();
    }// end if
    else if (id == ToolbarButton.BTN_ID_EXIT_SEC.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_QUIT_TST.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_RET_TO_QUEST.getId()) {
      return new RedisplayCurrentItem();
    }// end if
    else if (id == ToolbarButton.BTN_ID_NEXT_QUEST.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_PROCEED_NO_PAUSE.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_YES_BRK.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_NO_CONTINUE.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_INFO_CORRECT.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_SAVE.getId()) {
      // SAVE and REPLACE both advance like PROCEED.
      return new MoveToNextItem();
    }// end if
    else if (id == ToolbarButton.BTN_ID_REPLACE.getId()) {
      return new MoveToNextItem();
    }// end if
    else if (id == ToolbarButton.BTN_ID_ENTER.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_REPORT_SCR.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_CANCEL_SCR.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_RECORD_ANSW.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_NOT_RECORD_ANSW.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_EXT_RET_LATER.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_EXIT.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_SKIP_ALL.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_VIEW.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_YES.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_NO.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_TYPE_ON_COMP.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_HNDWRT_ANSW.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_CANCEL_BRK.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_REMAIN_INROOM.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_LEAVE_ROOM.getId()) {
      return null;
    }// end if
    else if (id == ToolbarButton.BTN_ID_END_BRK.getId()) {
      return null;
    }// end if
    return null;
  }// end mapAction

  /**
   * Performs the mapping between the expected button names and proper custom instruction.
   * @param name The name of the button
   * @return The custom instruction that need to be sent to UI
   */
  public static ClientInstruction mapAction(final String name) {
    // Always returns null whatever the name, so button names cannot be used to select an
    // instruction.
    return null;
  }// end mapAction
}// end class
