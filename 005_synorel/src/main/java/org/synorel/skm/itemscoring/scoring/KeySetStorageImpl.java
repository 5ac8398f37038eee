package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.KeySetStorage;

/**
 * Stores the source, target, score category and score weight of a single
 * interaction, used to calculate the final score.
 */
public class KeySetStorageImpl implements Serializable, KeySetStorage {

    /**
     * Plain value holder filled field by field through the setters; fields stay at their Java
     * defaults (0 and 0.0) until set.
     */
    private int _source;
    private int _target;
    private int _scoreCategory;
    private double _scoreWeight;

    // CONSTRUCT

    public KeySetStorageImpl() {
        super();
    }

    // PUBLIC

    public int getSource() {
        return _source;
    }

    public int getTarget() {
        return _target;
    }

    public int getScoreCategory() {
        return _scoreCategory;
    }

    public double getScoreWeight() {
        return _scoreWeight;
    }

    // STORAGE

    public void setSource(int source) {
        _source = source;
    }

    public void setTarget(int target) {
        _target = target;
    }

    public void setScoreCategory(int scoreCategory) {
        _scoreCategory = scoreCategory;
    }

    public void setScoreWeight(double scoreWeight) {
        _scoreWeight = scoreWeight;
    }

}
