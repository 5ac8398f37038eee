package org.synorel.ibt.plugin.client;

/**
 * Status of one test item as shown in the review dialog; the group and item set paraphrases are
 * null when the item belongs to none, and the score is returned as text.
 */
public interface ReviewItem {

  /**
   * Get whether the item has been seen by the examinee.
   * 
   * @return true if the item has been seen by the examinee, false otherwise
   */
  public boolean isSeenStatus();

  /**
   * Get whether the item has been answered by the examinee.
   * 
   * @return true if the item has been answered by the examinee, false otherwise
   */
  public boolean isAnsweredStatus();

  /**
   * Get whether the item has been partially answered by the examinee.
   * 
   * @return true if the item has been partially answered by the examinee, false otherwise
   */
  public boolean isPartiallyAnsweredStatus();

  /**
   * Get whether the item has been marked for review by the examinee.
   * 
   * @return true if the item has been marked for review by the examinee, false otherwise
   */
  public boolean isMarkedStatus();

  /**
   * Get a paraphrase for the item that the examinee can use to identify it.
   * 
   * @return the paraphrase for the item
   */
  public String getItemParaphrase();

  /**
   * Gets a paraphrase for the item group that the examinee can use to identify it.
   * 
   * @return the paraphrase for the group, null if item is not part of a group
   */
  public String getGroupParaphrase();

  /**
   * Get a paraphrase for the item set that the examinee can use to identify it.
   * 
   * @return the paraphrase for the item set, null if item is not part of a item set
   */
  public String getItemSetParaphrase();

  /**
   * Get the nominal position of the item in the test.
   * 
   * @return The nominal position of the item in the test
   */
  public int getPositionInTest();

  /**
   * Get the current score of the answer for the item.
   * 
   * @return The score for the item
   */
  public String getScore();

}
