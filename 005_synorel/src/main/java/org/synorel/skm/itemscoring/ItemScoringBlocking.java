package org.synorel.skm.itemscoring;

public interface ItemScoringBlocking {

    /**
     * Number of items with blocking information.
     */
    int getItemCount();
    /**
     * Indexes run from 0 to getItemCount()-1, and the same index selects the item's blocking types
     * below.
     */
    String getItemId8(int ix) throws ItemScoringException;

    /**
     * return whether item can be administered to the candidate.
     * <br>
     * ADMIN_ITEM or DO_NOT_ADMIN_ITEM
     */
    int getAdminBlockingType(int ix) throws ItemScoringException;
    /**
     * Same lookup by an 8-character item id, matching getItemId8.
     */
    int getAdminBlockingType(String item8) throws ItemScoringException;

    /**
     * return whether item should be scored for the candidate.
     * <br>
     * SCORE_ITEM
     * DO_NOT_SCORE_ITEM
     * SCORE_RIGHT_IF_ITEM_ANSWERED
     * SCORE_RIGHT_IF_ITEM_SEEN
     * REMOVE_ITEM_FROM_THETA_SCORE
     */
    int getScoreBlockingType(int ix) throws ItemScoringException;
    /**
     * Lookup by item id; it returns one of the SCORE_* or REMOVE_* values listed above.
     */
    int getScoreBlockingType(String itemID) throws ItemScoringException;

}
