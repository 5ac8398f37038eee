/*
 * Holds one message component's display settings, buttons, delivery and destination choices,
 * dismissal flags and a token map as a serializable cache entry. Setters accept either small raw
 * codes or the class constants, and turn both into the constants. getMessageData turns part of
 * that state into a MessageData. The static mapAction methods turn a toolbar button id into a
 * client instruction object, or null when no instruction is given. The button list and token map
 * are owned by each instance and filled through setMsgButton, addMsgButton and addToken.
 */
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

public class MessageCacheData implements Serializable {

  /**
   * The constants fall into separate ranges: sizes 10–11, positions 12–16, delivery types 17–19
   * and destinations 20–23. So none of them clash with the raw codes 0–5 that the int setters also
   * accept.
   */
  public static final int SIZE_FULL = 10;
  public static final int SIZE_SMALL = 11;
  public static final int CENTER = 12;
  public static final int UPPER_LEFT = 13;
  public static final int UPPER_RIGHT = 14;
  public static final int LOWER_LEFT = 15;
  public static final int LOWER_RIGHT = 16;
  public static final int MSG_DELIVERY_ONCE = 17;
  public static final int MSG_DELIVERY_ALWAYS = 18;
  public static final int MSG_DELIVERY_SUPPRESS = 19;
  public static final int MSG_DESTINATION_NONE = 20;
  public static final int MSG_DESTINATION_TEST_STATION = 21;
  public static final int MSG_DESTINATION_ADMIN = 22;
  public static final int MSG_DESTINATION_BOTH = 23;
  /**
   * msgDeliveryType and msgDestination start at this value, and keep it until their setter gets a
   * code it recognizes.
   */
  public static final int NA = 999;

  /**
   * Changing this value makes instances serialized under the old value fail to deserialize.
   */
  private static final long serialVersionUID = -1756894468522995655L;

  private String compId;

  private String description;

  private String content;

  private String title;

  /**
   * Defaults to 0, which is neither SIZE_FULL nor SIZE_SMALL, until a setter recognizes a code;
   * getMessageData then treats it as not small.
   */
  private int displaySize;

  /**
   * Defaults to 0, which matches no position constant, until setPosition recognizes a code.
   */
  private int position;

  /**
   * Created with the object and never replaced, so it is not null; getMsgButton hands out this
   * same list.
   */
  private List<ButtonAttributes> msgButtonList = new ArrayList<ButtonAttributes>();

  private boolean mouseUsed;

  private int timeLimit;

  private int msgId;

  private int msgDeliveryType = NA;

  private int msgDestination = NA;

  private boolean btnDismissed;

  private boolean adminAllowed;

  private boolean timerDismissed;

  private boolean autoDismissed;

  /**
   * Holds only entries whose key and value are both non-null, because addToken skips the rest.
   */
  private HashMap<Integer, String> tokenLookup = new HashMap<Integer, String>();

  public MessageCacheData() {

  }

  /**
   * Sets only the component id and message id; every other field keeps its default, including NA
   * for delivery type and destination.
   */
  public MessageCacheData(String compId, int msgId) {
    this.compId = compId;
    this.msgId = msgId;
  } // end MessageCacheData(String, int)

  /**
   * Delegates the copy to ReflectionUtil.clone. Any exception it throws is rethrown as
   * CloneNotSupportedException, with the cause's message added after "Could not clone:".
   */
  public Object clone() throws CloneNotSupportedException {
    try {
      return ReflectionUtil.clone(this);
    } catch (Exception e) {
      throw (new CloneNotSupportedException("Could not clone:" + e.getMessage()));
    } // end try/catch
  } // end clone()

  /**
   * The MessageData gets the component id, the buttons, the message id as its sequence, and the
   * admin flag. usePopup is true only when displaySize equals SIZE_SMALL. Title, content, position
   * and time limit are not passed on.
   */
  public MessageData getMessageData() {
    MessageData msgData = new MessageData(compId);
    if (msgButtonList.size() > 0) {
      // The array is sized to the list, so toArray fills it in list order; for an empty list the
      // whole step is skipped.
      ButtonAttributes[] msgButton = new ButtonAttributes[msgButtonList.size()];
      msgButtonList.toArray(msgButton);
      msgData.addAllMessageButtons(msgButton);
    } // end if
    msgData.setMsgSequence(msgId);
    msgData.setUsePopup(this.displaySize == SIZE_SMALL);
    msgData.setAdminAllowed(this.adminAllowed);
    return msgData;
  } // end getMessageData()

  // Setters and Getters

  /**
   * @return the compId
   */
  public String getCompId() {
    return compId;
  }

  /**
   * @param compId
   *          the compId to set
   */
  public void setCompId(String compId) {
    this.compId = compId;
  }

  /**
   * @return the desription
   */
  public String getDescription() {
    return description;
  }

  /**
   * @param desription
   *          the desription to set
   */
  public void setDescription(String desription) {
    this.description = desription;
  }

  /**
   * @return the content
   */
  public String getContent() {
    return content;
  }

  /**
   * @param content
   *          the content to set
   */
  public void setContent(String content) {
    this.content = content;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @param title
   *          the title to set
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @return the displaySize
   */
  public int getDisplaySize() {
    return displaySize;
  }

  /**
   * @param displaySize
   *          the displaySize to set
   */
  public void setDisplaySize(int displaySize) {
    // Raw 1 or SIZE_FULL stores 10, and raw 2 or SIZE_SMALL stores 11. For example,
    // setDisplaySize(2) leaves displaySize at 11. Any other value matches no case and leaves the
    // field unchanged.
    switch (displaySize) {
    case 1:
    case SIZE_FULL:
      this.displaySize = SIZE_FULL;
      break;
    case 2:
    case SIZE_SMALL:
      this.displaySize = SIZE_SMALL;
      break;
    } // end switch
  }

  /**
   * Matches the exact, case-sensitive constant names. Null or any other text leaves displaySize
   * unchanged; the two names differ, so at most one branch runs.
   */
  public void setDisplaySize(String displaySize) {
    if ("SIZE_FULL".equals(displaySize)) {
      this.displaySize = SIZE_FULL;
    }
    if ("SIZE_SMALL".equals(displaySize)) {
      this.displaySize = SIZE_SMALL;
    }
  }

  /**
   * @return the position
   */
  public int getPosition() {
    return position;
  }

  /**
   * @param position
   *          the position to set
   */
  public void setPosition(int position) {
    // Raw codes 1–5 map in order to CENTER, UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT and LOWER_RIGHT.
    // For example, 3 stores 14. Passing a constant stores it as is, and any other value leaves
    // position unchanged.
    switch (position) {
    case 1:
    case CENTER:
      this.position = CENTER;
      break;
    case 2:
    case UPPER_LEFT:
      this.position = UPPER_LEFT;
      break;
    case 3:
    case UPPER_RIGHT:
      this.position = UPPER_RIGHT;
      break;
    case 4:
    case LOWER_LEFT:
      this.position = LOWER_LEFT;
      break;
    case 5:
    case LOWER_RIGHT:
      this.position = LOWER_RIGHT;
      break;
    }
  }

  /**
   * Matches the exact constant names, case-sensitive. At most one branch can match, and null or
   * unknown text leaves position unchanged.
   */
  public void setPosition(String position) {
    if ("CENTER".equals(position)) {
      this.position = CENTER;
    }
    if ("UPPER_LEFT".equals(position)) {
      this.position = UPPER_LEFT;
    }
    if ("UPPER_RIGHT".equals(position)) {
      this.position = UPPER_RIGHT;
    }
    if ("LOWER_LEFT".equals(position)) {
      this.position = LOWER_LEFT;
    }
    if ("LOWER_RIGHT".equals(position)) {
      this.position = LOWER_RIGHT;
    }
  }

  /**
   * @return the msgButton
   */
  public List<ButtonAttributes> getMsgButton() {
    // Returns the live list, not a copy, so changes a caller makes show up in toString and
    // getMessageData.
    return msgButtonList;
  }

  /**
   * @param msgButton
   *          the msgButton to set
   */
  public void setMsgButton(ButtonAttributes[] msgButton) {
    // A non-null array is appended after any buttons already present rather than replacing them;
    // two calls therefore add up. Only null empties the list.
    if (msgButton != null) {
      this.msgButtonList.addAll(Arrays.asList(msgButton));
    } else {
      this.msgButtonList.clear();
    } // end if/else
  }

  /**
   * @param msgButton
   *          the msgButton to add
   */
  public void addMsgButton(ButtonAttributes msgButton) {
    // Appends at the end, and that order decides the numbering in toString and the array order in
    // getMessageData.
    this.msgButtonList.add(msgButton);
  }

  /**
   * @return the mouseUsed
   */
  public boolean isMouseUsed() {
    return mouseUsed;
  }

  /**
   * @param mouseUsed
   *          the mouseUsed to set
   */
  public void setMouseUsed(boolean mouseUsed) {
    this.mouseUsed = mouseUsed;
  }

  /**
   * @return the timeLimit
   */
  public int getTimeLimit() {
    return timeLimit;
  }

  /**
   * @param timeLimit
   *          the timeLimit to set
   */
  public void setTimeLimit(int timeLimit) {
    this.timeLimit = timeLimit;
  }

  /**
   * @return the msgId
   */
  public int getMsgId() {
    return msgId;
  }

  /**
   * @param msgId
   *          the msgId to set
   */
  public void setMsgId(int msgId) {
    this.msgId = msgId;
  }

  /**
   * @return the msgDestination
   */
  public int getMsgDestination() {
    return msgDestination;
  }

  /**
   * @param msgDestination
   *          the msgDestination to set
   */
  public void setMsgDestination(int msgDestination) {
    // Raw 0–3 map in order to NONE, TEST_STATION, ADMIN and BOTH. For example, 2 stores 22. Any
    // other value leaves msgDestination unchanged, which is NA if it was never set.
    switch (msgDestination) {
    case 0:
    case MSG_DESTINATION_NONE:
      this.msgDestination = MSG_DESTINATION_NONE;
      break;
    case 1:
    case MSG_DESTINATION_TEST_STATION:
      this.msgDestination = MSG_DESTINATION_TEST_STATION;
      break;
    case 2:
    case MSG_DESTINATION_ADMIN:
      this.msgDestination = MSG_DESTINATION_ADMIN;
      break;
    case 3:
    case MSG_DESTINATION_BOTH:
      this.msgDestination = MSG_DESTINATION_BOTH;
      break;
    }
  }

  /**
   * @return the msgDeliveryType
   */
  public int getMsgDeliveryType() {
    return msgDeliveryType;
  }

  /**
   * @param msgDeliveryType
   *          the msgDeliveryType to set
   */
  public void setMsgDeliveryType(int msgDeliveryType) {
    // Raw 0–2 map in order to ONCE, ALWAYS and SUPPRESS. For example, 1 stores 18. Unrecognized
    // values leave msgDeliveryType unchanged, NA if never set.
    switch (msgDeliveryType) {
    case 0:
    case MSG_DELIVERY_ONCE:
      this.msgDeliveryType = MSG_DELIVERY_ONCE;
      break;
    case 1:
    case MSG_DELIVERY_ALWAYS:
      this.msgDeliveryType = MSG_DELIVERY_ALWAYS;
      break;
    case 2:
    case MSG_DELIVERY_SUPPRESS:
      this.msgDeliveryType = MSG_DELIVERY_SUPPRESS;
      break;
    }
  }

  /**
   * @return the btnDismissed
   */
  public boolean isBtnDismissed() {
    return btnDismissed;
  }

  /**
   * @param btnDismissed
   *          the btnDismissed to set
   */
  public void setBtnDismissed(boolean btnDismissed) {
    this.btnDismissed = btnDismissed;
  }

  /**
   * @return the adminAllowed
   */
  public boolean isAdminAllowed() {
    return adminAllowed;
  }

  /**
   * @param adminAllowed
   *          the adminAllowed to set
   */
  public void setAdminAllowed(boolean adminAllowed) {
    this.adminAllowed = adminAllowed;
  }

  /**
   * @return the timerDismissed
   */
  public boolean isTimerDismissed() {
    return timerDismissed;
  }

  /**
   * @param timerDismissed
   *          the timerDismissed to set
   */
  public void setTimerDismissed(boolean timerDismissed) {
    this.timerDismissed = timerDismissed;
  }

  /**
   * @return the autoDismissed
   */
  public boolean isAutoDismissed() {
    return autoDismissed;
  }

  /**
   * @param autoDismissed
   *          the autoDismissed to set
   */
  public void setAutoDismissed(boolean autoDismissed) {
    this.autoDismissed = autoDismissed;
  }

  /**
   * Ignores the call without a word if the key or the value is null; a repeated key replaces the
   * earlier string.
   */
  public void addToken(Integer key, String obj) {
    if (key != null && obj != null) {
      tokenLookup.put(key, obj);
    } // end if
  } // end addToken(Integer,String)

  /**
   * Returns null for any key that was never added, including a null key, since addToken never
   * stores one.
   */
  public String getToken(Integer key) {
    return tokenLookup.get(key);
  } // end getToken(Integer)

  /**
   * Numeric fields print as their constant values (for example, position prints 12 for CENTER),
   * not as names. Description and content are left out.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer("  MessageCacheData - ");
    buf.append(compId);
    buf.append(":\n");
    buf.append("    Title = ");
    buf.append(title);
    buf.append("\n");
    buf.append("    displaySize = ");
    buf.append(displaySize);
    buf.append("\n");
    buf.append("    position = ");
    buf.append(position);
    buf.append("\n");
    buf.append("    mouseUsed = ");
    buf.append(mouseUsed);
    buf.append("\n");
    buf.append("    timeLimit = ");
    buf.append(timeLimit);
    buf.append("\n");
    buf.append("    Title = ");
    buf.append(title);
    buf.append("\n");
    buf.append("    msgDeliveryType = ");
    buf.append(msgDeliveryType);
    buf.append("\n");
    buf.append("    msgDestination = ");
    buf.append(msgDestination);
    buf.append("\n");
    buf.append("    btnDismissed = ");
    buf.append(btnDismissed);
    buf.append("\n");
    buf.append("    adminAllowed = ");
    buf.append(adminAllowed);
    buf.append("\n");
    buf.append("    timerDismissed = ");
    buf.append(timerDismissed);
    buf.append("\n");
    buf.append("    autoDismissed = ");
    buf.append(autoDismissed);
    buf.append("\n");
    // Buttons are numbered from 1 and printed with each ButtonAttributes object's own toString.
    for (int i = 0; i < msgButtonList.size(); i++) {
      buf.append("    Message Button ");
      buf.append((i + 1));
      buf.append(":\n");
      buf.append(msgButtonList.get(i));
    } // end for
    return buf.toString();
  } // end toString()

  /**
   * Checks the id against ToolbarButton ids from top to bottom, and the first match decides.
   * RET_TO_DIR and RET_TO_WHERE give ReturnToWhereIWas; PROCEED, SAVE and REPLACE give
   * MoveToNextItem; REVIEW gives DisplayReview; RET_TO_QUEST gives RedisplayCurrentItem. Every
   * other listed id, and any id not listed, gives null, so callers must handle null. Each call
   * makes a new instruction object.
   */
  public static ClientInstruction mapAction(int action) {

    if (action == ToolbarButton.BTN_ID_BAD.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_RET_TO_DIR.getId()) {
      return (new ReturnToWhereIWas());
    } // end if
    if (action == ToolbarButton.BTN_ID_PROCEED.getId()) {
      return (new MoveToNextItem());
    } // end if
    if (action == ToolbarButton.BTN_ID_RET_TO_WHERE.getId()) {
      return (new ReturnToWhereIWas());
    } // end if
    if (action == ToolbarButton.BTN_ID_REVIEW.getId()) {
      return (new DisplayReview());
    } // end if
    if (action == ToolbarButton.BTN_ID_EXIT_SEC.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_QUIT_TST.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_RET_TO_QUEST.getId()) {
      return (new RedisplayCurrentItem());
    } // end if
    if (action == ToolbarButton.BTN_ID_NEXT_QUEST.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_PROCEED_NO_PAUSE.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_YES_BRK.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_NO_CONTINUE.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_INFO_CORRECT.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_SAVE.getId()) {
      return (new MoveToNextItem());
    } // end if
    if (action == ToolbarButton.BTN_ID_REPLACE.getId()) {
      return (new MoveToNextItem());
    } // end if
    if (action == ToolbarButton.BTN_ID_ENTER.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_REPORT_SCR.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_CANCEL_SCR.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_RECORD_ANSW.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_NOT_RECORD_ANSW.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_EXT_RET_LATER.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_EXIT.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_SKIP_ALL.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_VIEW.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_YES.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_NO.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_TYPE_ON_COMP.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_HNDWRT_ANSW.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_CANCEL_BRK.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_REMAIN_INROOM.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_LEAVE_ROOM.getId()) {
      return null;
    } // end if
    if (action == ToolbarButton.BTN_ID_END_BRK.getId()) {
      return null;
    } // end if
    return null;
  } // end mapAction(int)

  /**
   * Returns null for every input, whatever text is passed.
   */
  public static ClientInstruction mapAction(String action) {

    return null;
  } // end mapAction(String)

}
