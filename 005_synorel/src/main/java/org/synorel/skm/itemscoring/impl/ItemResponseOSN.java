package org.synorel.skm.itemscoring.impl;

import java.io.Serializable;

/**
  * <p> This class contains two private instance variables: score (a double) and
  * rater ID (a String) of the item response, as well as two constructors and two
  * accessor methods. An object of the item response is created using either
  * ItemResponseOSN(score, rater ID) or ItemResponseOSN(rater ID, score); the
  * accessor methods getScore() and getRaterID() extract its score or rater ID. </p>
  */

public final class ItemResponseOSN implements Serializable {

    private final double _score;
    private final String _raterID;

    /**
    * Constructor method of ItemResponseOSN.
    * @param score
    *            of the item response
    * @param raterId
    *            rater ID of the item response
    */
    public ItemResponseOSN(final double score, final String raterId) {

        // Both constructors store the same two fields; they differ only in argument order.
        _score = score;
        _raterID = raterId;
    }

    /**
    * Constructor method of ItemResponseOSN.
    * @param raterId
    *            rater ID of the item response
    * @param score
    *            of the item response
    */
    public ItemResponseOSN(final String raterId, final double score) {

        _score = score;
        _raterID = raterId;
    }

    /**
    * get method of ItemResponseOSN.
    * @return score of the item response
    */
    public double getScore() {

        return _score;
    }

    /**
    * get method of ItemResponseOSN.
    * @return rater ID of the item response
    */
    public String getRaterID() {

        return _raterID;

    }

    /**
     * equals() method of ItemResponseOSN.
     * @return true if two item response objects are same
     */
    public boolean equals(final Object o) {

        if (!(o instanceof ItemResponseOSN)) {
            return false;
        }

        // Scores are compared with ==, so NaN never equals itself, while 0.0 and -0.0 compare
        // equal; rater IDs match ignoring case.
        if (_score == ((ItemResponseOSN) o)._score
                && _raterID.equalsIgnoreCase(((ItemResponseOSN) o).getRaterID())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Identity hash is kept although equals compares values, so equal instances may land in
     * different hash buckets.
     */
    public int hashCode() {

        return super.hashCode();
    }

}
