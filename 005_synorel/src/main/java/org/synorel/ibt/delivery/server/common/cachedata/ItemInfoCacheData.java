package org.synorel.ibt.delivery.server.common.cachedata;

import java.io.Serializable;

import org.synorel.ibt.plugin.client.Response;
import org.synorel.iset.isetbuilder.scoring.ScoringData;

/**
 * Data bean that hold the item information.
 *
 */
public class ItemInfoCacheData implements Serializable {
  /**
   * The item class used for this item.
   */
  private int itemClass;
  /**
   * the item type used for this item.
   */
  private int itemType;
  /**
   * The id of the help used in this item.
   */
  private int helpId;
  /**
   * The paraphrase information for this item.
   */
  private String paraphrase;
  /**
   * The scoring data for this item.
   */
  private ScoringData itemScoreInfo;
  /**
   * Set to true if this item is set leader and
   * it will be displayed alone.
   */
  private boolean setLeaderDisplayAlone;
  /**
   * Defines the number of choices in the MC item,
   * if item is MC item. 0 if item is not MC.
   */
  private int itemChoiceCount;
  /**
   * The correct response information.
   */
  private Response correctResponse;
  /**
   * Set to true if this item has timer.
   */
  private boolean hasTimer;
  /**
   * Set to true if this item has video.
   */
  private boolean hasVideo;
  /**
   * Set to true if this item has audio.
   */
  private boolean hasAudio;
  /**
   * Set to true if this item has media.
   */
  private boolean hasMedia;

  /**
   * Returns the text associated with this instance.
   * @return A String presentation of this instance
   */
  public String toString() {
    // Lists only some fields: itemChoiceCount, correctResponse and hasTimer are left out of the
    // output.
    StringBuffer strBuf = new StringBuffer("\titemClass = ").append(itemClass).append("\n");
    strBuf.append("\titemType = ").append(itemType).append("\n");
    strBuf.append("\thelpId = ").append(helpId).append("\n");
    strBuf.append("\tparaphrase = ").append(paraphrase).append("\n");
    // itemScoreInfo is printed with its own toString, or as "null" if it is unset.
    strBuf.append("\titemScoreInfo = ").append(itemScoreInfo).append("\n");
    strBuf.append("\tsetLeaderDisplayAlone = ").append(setLeaderDisplayAlone).append("\n");
    strBuf.append("\thasVideo = ").append(hasVideo).append("\n");
    strBuf.append("\thasAudio = ").append(hasAudio).append("\n");
    // The last entry has no trailing newline, so callers add one when they join several items.
    strBuf.append("\thasMedia = ").append(hasMedia);
    return strBuf.toString();
  }// end toString

  /**
   * @return Returns the itemClass.
   */
  public int getItemClass() {
    return itemClass;
  }// end getItemClass

  /**
   * @param newItemClass The itemClass to set.
   */
  public void setItemClass(final int newItemClass) {
    itemClass = newItemClass;
  }// end setItemClass

  /**
   * @return Returns the itemType.
   */
  public int getItemType() {
    return itemType;
  }// end getItemType

  /**
   * @param newItemType The itemType to set.
   */
  public void setItemType(final int newItemType) {
    itemType = newItemType;
  }// end setItemType

  /**
   * @return Returns the helpId.
   */
  public int getHelpId() {
    return helpId;
  }// end getHelpId

  /**
   * @param newHelpId The helpId to set.
   */
  public void setHelpId(final int newHelpId) {
    helpId = newHelpId;
  }// end setHelpId

  /**
   * @return Returns the paraphrase.
   */
  public String getParaphrase() {
    return paraphrase;
  }// end getParaphrase

  /**
   * @param newParaphrase The paraphrase to set.
   */
  public void setParaphrase(final String newParaphrase) {
    paraphrase = newParaphrase;
  }// end setParaphrase

  /**
   * @return Returns the itemScoreInfo.
   */
  public ScoringData getItemScoreInfo() {
    return itemScoreInfo;
  }// end getItemScoreInfo

  /**
   * @param newItemScoreInfo The itemScoreInfo to set.
   */
  public void setItemScoreInfo(final ScoringData newItemScoreInfo) {
    // The reference is stored as given, so later changes to the ScoringData object show through
    // this bean.
    itemScoreInfo = newItemScoreInfo;
  }// end setItemScoreInfo

  /**
   * @return Returns the setLeaderDisplayAlone.
   */
  public boolean isSetLeaderDisplayAlone() {
    return setLeaderDisplayAlone;
  }// end isSetLeaderDisplayAlone

  /**
   * @param newSetLeaderDisplayAlone The setLeaderDisplayAlone to set.
   */
  public void setSetLeaderDisplayAlone(final boolean newSetLeaderDisplayAlone) {
    setLeaderDisplayAlone = newSetLeaderDisplayAlone;
  }// end setSetLeaderDisplayAlone

  /**
   * @return Returns the number of choices for an MC item.
   */
  public int getItemChoiceCount() {
    // This is 0 for items that are not MC, so 0 does not mean an MC item with no choices.
    return itemChoiceCount;
  }// end getItemChoiceCount

  /**
   * @param newItemChoiceCount The itemChoiceCount to set.
   */
  public void setItemChoiceCount(final int newItemChoiceCount) {
    // Nothing is checked here; keep the value at 0 for items that are not MC.
    itemChoiceCount = newItemChoiceCount;
  }// end setItemChoiceCount

  /**
   * @return Returns the correctResponse.
   */
  public Response getCorrectResponse() {
    return correctResponse;
  }// end getCorrectResponse

  /**
   * @param newCorrectResponse The correctResponse to set.
   */
  public void setCorrectResponse(final Response newCorrectResponse) {
    // The Response is stored by reference, not copied.
    correctResponse = newCorrectResponse;
  }// end setCorrectResponse

  /**
   * @return Returns the hasTimer.
   */
  public boolean hasTimer() {
    // The accessors are hasX and setX, with no "is" prefix, so reflective bean tools may not see
    // these flags as properties.
    return hasTimer;
  }// end hasTimer

  /**
   * @param newTimerFlag The hasTimer to set.
   */
  public void setTimerFlag(final boolean newTimerFlag) {
    hasTimer = newTimerFlag;
  }// end setTimerFlag

  /**
   * @return Returns the hasVideo.
   */
  public boolean hasVideo() {
    return hasVideo;
  }// end hasVideo

  /**
   * @param newVideo The hasVideo to set.
   */
  public void setVideo(final boolean newVideo) {
    hasVideo = newVideo;
  }// end setVideo

  /**
   * @return Returns the hasAudio.
   */
  public boolean hasAudio() {
    return hasAudio;
  }// end hasAudio

  /**
   * @param newAudio The hasAudio to set.
   */
  public void setAudio(final boolean newAudio) {
    hasAudio = newAudio;
  }// end setAudio

  /**
   * @return Returns the hasMedia.
   */
  public boolean hasMedia() {
    return hasMedia;
  }// end hasMedia

  /**
   * @param newMedia The hasMedia to set.
   */
  public void setMedia(final boolean newMedia) {
    hasMedia = newMedia;
  }// end setMedia
  /** whether the item leads a combined item set */
  private boolean combinedSetLeader;
  /** whether the item has a rationale */
  private boolean hasRationale;
  private long itemDifficultyLevel;
  private String itemName;
  /** name of the format file of the item set */
  private String formatFileName;

  public void setCombinedSetLeader(final boolean newCombinedSetLeader) {
    combinedSetLeader = newCombinedSetLeader;
  }// end setCombinedSetLeader

  public boolean hasRationale() {
    return hasRationale;
  }// end hasRationale

  public void setRationale(final boolean newRationale) {
    hasRationale = newRationale;
  }// end setRationale

  public long getItemDifficultyLevel() {
    return itemDifficultyLevel;
  }// end getItemDifficultyLevel

  public void setItemDifficultyLevel(final long newItemDifficultyLevel) {
    itemDifficultyLevel = newItemDifficultyLevel;
  }// end setItemDifficultyLevel

  public String getItemName() {
    return itemName;
  }// end getItemName

  public void setItemName(final String newItemName) {
    itemName = newItemName;
  }// end setItemName

  public void setFormatFileName(final String newFormatFileName) {
    formatFileName = newFormatFileName;
  }// end setFormatFileName
}// end class
