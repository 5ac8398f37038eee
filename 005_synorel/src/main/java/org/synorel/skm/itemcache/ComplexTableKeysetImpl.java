/*
 * Holds a fixed number of weighted source/target pairs for a complex scoring table, stored as
 * source,target key strings in one array with each weight at the same index in a parallel array.
 * addPair fills the next slot, getKeyValue reads a key back by position and getRightWeight(int,
 * int) finds a weight by rebuilding the key from two numbers.
 */
package org.synorel.skm.itemcache;

import java.io.Serializable;

import org.synorel.skm.exception.SKM90DataValueException;
import org.synorel.skm.itemscoring.KeySet;

public class ComplexTableKeysetImpl implements Serializable, KeySet {

    int iSourceTargetPairCount; // size
    String[] strarrSourceTargetPairs;
    double[] darrSourceTargetPairWeights;
    int index;

    public ComplexTableKeysetImpl(int sourceTargetPairCount) {
        iSourceTargetPairCount=sourceTargetPairCount;
        strarrSourceTargetPairs= new String [iSourceTargetPairCount];
        darrSourceTargetPairWeights = new double[iSourceTargetPairCount];
        index = 0;
    }

    /**
     * No bounds check: adding more pairs than the constructor count throws
     * ArrayIndexOutOfBoundsException from the array write.
     */
    public void addPair(String source, String 
            target, double weight) throws SKM90DataValueException {
        strarrSourceTargetPairs[index] = source + "," + target;
        darrSourceTargetPairWeights[index] = weight;
        index++;
    }

    public int getKeyCount() {
        return iSourceTargetPairCount;
    }

    /**
     * Only the upper bound is checked; a slot not yet filled by addPair returns null.
     */
    public String getKeyValue(int KeyIndex) throws IndexOutOfBoundsException {
        if (KeyIndex>=iSourceTargetPairCount)
            throw new IndexOutOfBoundsException("Key Value index out of range");
        return strarrSourceTargetPairs[KeyIndex];
    }

    /**
     * Pair keys are exact values, not ranges, so no bound is reported as included.
     */
    public boolean isMinIncluded(int KeyIndex) {
        return false;
    }

    public boolean isMaxIncluded(int KeyIndex) {
        return false;
    }

    /**
     * The match is on text, e.g. 2 and 5 give 2,5, which matches a pair added as (2, 5) but not
     * one added as (02, 5); no match returns 0.0.
     */
    public double getRightWeight(int sourceIndex, int targetIndex) 
    throws IndexOutOfBoundsException {
        String strPair = new Integer(sourceIndex).toString() + "," +
                         new Integer(targetIndex).toString();

        for (int x = 0; x < strarrSourceTargetPairs.length; x++)
            if (strPair.equalsIgnoreCase(strarrSourceTargetPairs[x]))
                return darrSourceTargetPairWeights[x];

        return 0.0;
    }

    public double getRightWeight() {
        return 0.0;
    }

    public boolean getFractionAllowed() {
        return (true);
    }
    public boolean isRangeKeyFormat(int keyIndex){
        
        return false;
    }
    public String getRangeKeyDelimiter(){
        
        return null;
    }
}
