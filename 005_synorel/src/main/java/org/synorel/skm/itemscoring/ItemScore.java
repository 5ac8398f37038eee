package org.synorel.skm.itemscoring;

/**
 * Interface ItemScore
 * This is returned from the ItemScoring scoreItem calls.
 * All item scoring engines must return a precise score
 * and an integer edit code.
 *
 *
 */
public interface ItemScore {
    /**
    *   If the item supports multiple scoring methods then that many
    *   scores are returned.  If the item only has one score then
    *   set only the first Edit code and score.
    *
    *   The default methods getEditCode() and getPreciseScore() refer to
    *   the first keyset/editcode/score.  It also should be used for all
    *   administrations where multiple scores are not possible.
    *
    */
    public int getEditCode();
    /**
     * The score kept as text so its exact decimal form is preserved; getScore gives the same first
     * score as a double.
     */
    public String getPreciseScore();
    public double getScore();

    /**
     * Parallel arrays, one entry per scoring method, so entry i of each array belongs to the same
     * method. Boxed types let unset slots be null.
     */
    public Integer[] getEditcodes();
    public String[] getPreciseScores();
    public Double[] getScores();

    /**
     * score_method selects the slot to fill; slot 0 is the one returned by the single-value
     * getters.
     */
    public void setScore(int score_method, double score, int editcode);
    /**
    *   This interface does not actually implement the storage of keyset
    *   information.  All the relevant information is stored in the
    *   KeySetStorage. The impl should just delegate to KeySetStorage's
    *   implementation.
    */
    public KeySetStorage[] getKeySetStorage();
    /**
     * Number of keyset storage entries, which should match the length of getKeySetStorage.
     */
    public int getKeySetStorageSize();
    public void setKeySetStorage(KeySetStorage[] keysetstorage);
    /**
    *   return true if all scores and keyset information is identical
    */
    public boolean equals(Object obj);
}
