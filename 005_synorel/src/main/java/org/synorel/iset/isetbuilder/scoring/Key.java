package org.synorel.iset.isetbuilder.scoring;

import java.io.Serializable;

/**
 * One scoring key of a key set: a key value, a range of values (with which ends count), a pair of
 * source and target ids with its weight (for matching items), or a score code of a human-scored
 * item. The format tells how a value is compared.
 */
public class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;
    private int format;
    private String minRange;
    private String maxRange;
    /** 'I' both ends in, 'X' both out, 'L' lower end in, 'H' upper end in, '?' none given. */
    private char rangeDef = '?';
    private boolean ranged;
    private String srcKeyId;
    private String corrTargetId;
    private double srcWeight;
    private int nMembers;
    private float tableConst;
    private boolean offTopicCode;
    private boolean fractionAllowed;
    private boolean caseFold;
    private float score;
    private int points;

    /** A key value, or a score code. */
    public Key(String value, int format) {
        this.value = value;
        this.format = format;
        this.fractionAllowed = value != null && value.indexOf('/') > 0;
    }

    /** A range of values. */
    public Key(String minRange, String maxRange, char rangeDef, int format) {
        this.minRange = minRange;
        this.maxRange = maxRange;
        this.rangeDef = rangeDef;
        this.format = format;
        this.ranged = true;
        this.value = minRange + "," + maxRange;
    }

    /** A source and the target it is matched to, with the weight of the pair. */
    public Key(String srcKeyId, String corrTargetId, float srcWeight, int nMembers, float tableConst) {
        this.srcKeyId = srcKeyId;
        this.corrTargetId = corrTargetId;
        this.srcWeight = srcWeight;
        this.nMembers = nMembers;
        this.tableConst = tableConst;
        this.value = srcKeyId + "," + corrTargetId;
    }

    /**
     * A key with its matching rules: the value or range, the comparison, and the score and points
     * a match gives.
     */
    public Key(int keyCount, String keyValue, String lowerValue, String upperValue, char operation, boolean caseFold,
            String category, String min, float score, int points, float matchValue, String operator, boolean point,
            boolean partialCredit, boolean plusMinusCredit, boolean negativeCredit) {
        this.value = keyValue;
        this.minRange = lowerValue;
        this.maxRange = upperValue;
        this.rangeDef = operation;
        this.caseFold = caseFold;
        this.score = score;
        this.points = points;
        this.nMembers = keyCount;
    }

    public String getValue() {
        return value;
    }

    public int getFormat() {
        return format;
    }

    public boolean isRanged() {
        return ranged;
    }

    public char getRangeDef() {
        return rangeDef;
    }

    public boolean isMinIncluded() {
        return rangeDef == 'I' || rangeDef == 'L';
    }

    public boolean isMaxIncluded() {
        return rangeDef == 'I' || rangeDef == 'H';
    }

    public String getMinRange() {
        return minRange;
    }

    public String getMaxRange() {
        return maxRange;
    }

    public String getSrcKeyId() {
        return srcKeyId;
    }

    public String getCorrTargetId() {
        return corrTargetId;
    }

    public double getSrcWeight() {
        return srcWeight;
    }

    public int getMembers() {
        return nMembers;
    }

    public float getTableConst() {
        return tableConst;
    }

    public boolean isOffTopicCode() {
        return offTopicCode;
    }

    public void setOffTopicCode(boolean offTopicCode) {
        this.offTopicCode = offTopicCode;
    }

    public boolean getFractionAllowed() {
        return fractionAllowed;
    }

    public boolean isCaseFold() {
        return caseFold;
    }

    public float getScore() {
        return score;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public String toString() {
        return ranged ? "[" + rangeDef + " " + minRange + ".." + maxRange + "]" : String.valueOf(value);
    }
}
