/*
 * Read and write holder for one keyset's source, target, score category and score weight.
 */
package org.synorel.skm.itemscoring;

public interface KeySetStorage{
    int getSource();
    int getTarget();
    int getScoreCategory();
    double getScoreWeight();

    void setSource(int s);
    void setTarget(int t);
    void setScoreCategory(int s);  // Can hold a TCAConstants.CLASS_* or
                                  // TCAConstants.SCR_TYPE_* value.
    void setScoreWeight(double w);
}
