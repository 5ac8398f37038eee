package org.synorel.ibt.plugin.client;

/**
 * Review state for a test; getNumberOfItems and getItems describe the same item list, and
 * getCurrentItemIndex and getItem use indexes into it.
 */
public interface ReviewData {

  /**
   * Get the number of items in the test.
   * 
   * @return the number of items in the test
   */
  public int getNumberOfItems();

  /**
   * Get the index for the current item in the test.
   * 
   * @return the index of the current item in the test
   */
  public int getCurrentItemIndex();

  /**
   * Get an array of the items in the test.
   * 
   * @return array of ReviewItems
   */
  public ReviewItem[] getItems();

  /**
   * Get the item at the specified index.
   * 
   * @param index the index of the ReviewItem to return
   * @return the ReviewItem at the specified index
   */
  public ReviewItem getItem(int index);

  /**
   * Get whether to display the not seen selection in the review dialog.
   * 
   * @return true if the not seen selection should be displayed in the review dialog, false otherwise
   */
  public boolean isNotSeenSelectable();

  /**
   * Get whether sorting is allowed in the review dialog.
   * 
   * @return true if sorting is allowed in the review dialog, false otherwise
   */
  public boolean isSortingAllowed();

}
