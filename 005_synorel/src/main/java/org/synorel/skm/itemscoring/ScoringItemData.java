package org.synorel.skm.itemscoring;

public interface ScoringItemData {

    /**
    *   Response Class, Response Type, Scoring Method must match the values
    *   in TCAConstants: CLASS_*, TYPE_*, SCR_TYPE_*
    */
    public int getResponseClass();
    /**
     * Response type must be one of the TYPE_* values, between 1 and MAX_ITEM_TYPES-1.
     */
    public int getResponseType();
    public int getScoringMethod();
}
