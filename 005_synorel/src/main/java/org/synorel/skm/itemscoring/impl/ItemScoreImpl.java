package org.synorel.skm.itemscoring.impl;

import java.io.Serializable;
import java.util.Arrays;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.KeySetStorage;
import org.synorel.skm.itemscoring.scoring.KeySetStorageImpl;

/**
 * <p>
 * This class holds the scores and edit codes of an item response, optionally
 * together with precise scores, scoring codes and an array of KeySetStorage.
 * This class is used for all item types. getScore() and getEditCode() return
 * the first score and edit code. </p>
 * @see org.synorel.skm.itemscoring.ItemScore
 * @see org.synorel.skm.itemscoring.ItemScoring
 * @see org.synorel.skm.itemscoring.KeySetStorage
 */
public final class ItemScoreImpl implements Serializable,
        ItemScore {

    private String[] _preciseScores;
    private Double[] _scores;
    private Integer[] _editcode;
    private java.lang.String[] scoringCodes;

    private KeySetStorageImpl[] _keyStorage;

    /**
     * Constructor of ItemScore for public use.
     * @param score
     *            of the item response
     * @param editCode
     *            of the item response
     */
    public ItemScoreImpl(final double score, final int editCode) {

        this(score, editCode, null);
    }

    /**
     * Constructor of ItemScore for public use.
     * @param score
     *            of the item response
     * @param editCode
     *            of the item response
     * @param keyStorage
     *            array of KeySetStorage object
     */
    public ItemScoreImpl(final double score, final int editCode,
            final KeySetStorageImpl[] keyStorage) {

        // The array size is fixed at 1, so setScore with any index other than 0 throws
        // ArrayIndexOutOfBoundsException.
        this(score, editCode, 1);

        _keyStorage = keyStorage;
    }

    /**
     * Constructor of ItemScore.
     * @param score
     *            of the item response
     * @param editCode
     *            of the item response
     * @param size
     *            size of score array
     */
    public ItemScoreImpl(final double score, final int editCode, final int size) {

        // Only index 0 is filled here; the other slots stay null until setScore fills them, and
        // size must be at least 1 or index 0 throws.
        _scores = new Double[size];
        _editcode = new Integer[size];

        _scores[0] = new Double(score);
        _editcode[0] = new Integer(editCode);

        // Key storage starts null, which getKeySetStorageSize reports as 0.
        _keyStorage = null;
    }

    /**
     * Constructor of ItemScore.
     * @param score
     *            of the item response
     * @param editCode
     *            of the item response
     * @param size
     *            size of score array
     * @param scoringCode
     *            String value of the resulting score, if any
     */
    public ItemScoreImpl(final double score, final int editCode,
            final java.lang.String scoringCode, final int size) {
        this(score, editCode, size);
        this.scoringCodes = new String[size];
        this.scoringCodes[0] = scoringCode;
    }

    /**
     * Constructor of ItemScore.
     * @param preciseScore
     *            String representation of item's score
     * @param score
     *            of the item response
     * @param editCode
     *            of the item response
     * @param scoringCode
     *            String value of the resulting score, if any
     * @param size
     *            that of the score arrays
     */
    public ItemScoreImpl(final String preciseScore, final double score,
            final int editCode, final java.lang.String scoringCode,
            final int size) {

        this(score, editCode, size);

        this._preciseScores = new String[size];
        _preciseScores[0] = preciseScore;
        this.scoringCodes = new String[size];
        this.scoringCodes[0] = scoringCode;
    }

    /**
     * get method of ItemScore.
     * @return precise score of the item
     */
    public String getPreciseScore() {

        // Returns null unless a constructor taking a precise score created the array.
        return _preciseScores == null ? null : _preciseScores[0];
    }

    /**
     * get method of ItemScore.
     * @return score of the item
     */
    public double getScore() {

        return _scores[0];
    }

    /**
     * get method of ItemScore.
     * @return edit code of the item
     */
    public int getEditCode() {

        return _editcode[0];
    }

    /**
     * get method of KeySetStorageImpl.
     * @return array of KeySetStorageImpl object
     */
    public KeySetStorage[] getKeySetStorage() {

        return _keyStorage;
    }

    /**
     * get method of KeySetStorage.
     * @return size of the array of KeySetStorage object
     */
    public int getKeySetStorageSize() {

        return _keyStorage == null ? 0 : _keyStorage.length;
    }

    /**
     * set method of KeySetStorage.
     * @param keyStorage
     *            array of KeySetStorage object
     */
    public void setKeySetStorage(final KeySetStorage[] keyStorage) {

        // Arrays of another element type are copied into a KeySetStorageImpl array.
        _keyStorage = keyStorage == null || keyStorage instanceof KeySetStorageImpl[]
                ? (KeySetStorageImpl[]) keyStorage
                : Arrays.copyOf(keyStorage, keyStorage.length, KeySetStorageImpl[].class);

    }

    /**
     * equals() method of ItemScore.
     * @return true if two instances of ItemScore objects are identical
     */
    public boolean equals(final Object o) {

        if (!(o instanceof ItemScore)) {
            return false;
        }

        ItemScore item = (ItemScore) o;

        // Only scores and edit codes take part in equality; precise scores, scoring codes and key
        // storage are ignored.
        if (_scores.length != item.getScores().length) {
            return false;
        }

        boolean similar = true;

        for (int i = 0; i < _scores.length; i++) {
            // Any slot that setScore never filled is null, so comparing it throws
            // NullPointerException.
            if (!_scores[i].equals(item.getScores()[i])) {
                similar = false;
                break;
            }
            if (!_editcode[i].equals(item.getEditcodes()[i])) {
                similar = false;
                break;
            }
        }

        return similar;

    }

    /**
     * Hash code derived from the scores and edit codes that equals compares.
     */
    public int hashCode() {

        return 31 * Arrays.hashCode(_scores) + Arrays.hashCode(_editcode);
    }

    public Integer[] getEditcodes() {

        return _editcode;
    }

    /**
     * This method returns the precise scores for the item, if any. This Array
     * is created only by the constructor taking a precise score and is null
     * for all other Constructors.
     * 
     * @return Array of String representation of the Scores.
     */
    public java.lang.String[] getPreciseScores() {
        return this._preciseScores;
    }

    public Double[] getScores() {

        return _scores;
    }

    /**
     * Set method of the ItemScoreImpl object.
     * @param i
     *            index for score
     * @param score
     *            score
     * @param edit
     *            edit code
     */
    public void setScore(final int i, final double score, final int edit) {

        _scores[i] = new Double(score);
        _editcode[i] = new Integer(edit);
    }

    /**
     * this method returns the String values of the resulting scores, if any.
     * @return Array of String representation of the Scored sequence
     */
    public String[] getScoringCodes() {
        return this.scoringCodes;
    }

    /**
     * Set method of the ItemScoreImpl object.
     * @param i
     *            index for score
     * @param score
     *            score
     * @param edit
     *            edit code
     * @param scoringCode
     *            The String representation of the Scored sequence
     */
    public void setScore(final int i, final double score, final int edit,
            final java.lang.String scoringCode) {
        this._scores[i] = new Double(score);
        this._editcode[i] = new Integer(edit);
        // Throws NullPointerException unless a constructor taking a scoring code created the
        // scoringCodes array.
        this.scoringCodes[i] = scoringCode;
    }

}
