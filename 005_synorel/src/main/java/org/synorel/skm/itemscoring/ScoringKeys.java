package org.synorel.skm.itemscoring;

public interface ScoringKeys {
    int getKeysetCount();
    boolean isEquivalentMatchMethod();
    /**
     * ix runs from 0 to getKeysetCount()-1; anything outside that range throws.
     */
    KeySet getKeyset(int ix) throws IndexOutOfBoundsException;
    double getRightWeight();
    double getWrongWeight();
    double getOmitWeight();
    double getNotSeenWeight();
    double getScoreThreshold();
    float  getTableConst();
    int getResponseClass();
    int getResponseType();
    int getScoringMethod();
    /**
     * Number of decimal places used in numeric comparison and formatting.
     */
    int getDecimalPlaceCount();
    int getRequiredRespCount();
    int getResponseSecondsNumber();
    double getMaxPoints();
    boolean isResponseSortAllowed();
    boolean isResponseUnique();
    int getSyntacticallyCorrectResponseCount();
    int getItemVersion();
    String getItemAccessionId8();

    /**
     * Weight for a source/target pair, used when scoring
     * multiple response multiple choice items.
     */
    double getSourceTargetWeight(int sourceIX, int targetIX) throws IndexOutOfBoundsException;

    // Delimiter between source and target in a key.
    String getSourceTargetKeyDelimiter();

}
