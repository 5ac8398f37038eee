package org.synorel.skm.itemcache.analysis;

import java.util.Vector;

/**
 * Instance of SKMTargetWeight is used in Item Cache process for
 * holding extended text item's target weight data.
 * 
 * It also facilitates the possible number of source to target values required
 * by the matrix summation algorithm.
 */
public class SKMTargetWeight {

    private int targetIndex;
    private Vector weights;
    
    /**
     * Constructor - for a given target index create an instance of 
     * the SKMTargetWeight.
     * 
     * @param iTargetIndex
     */
    public SKMTargetWeight(int iTargetIndex) {
        targetIndex = iTargetIndex;
        weights = new Vector();
        // Every target starts with 0.0 as a possible weight, so each target can also contribute
        // nothing to a sum.
        weights.addElement(new Double(0.0));
    }
    
    /**
     * For a given source to target weight add it to the list of possibilies.
     * 
     * @param dWeight
     */
    public void addWeight(double dWeight) {
         // Weights are kept distinct by exact double equality; a repeated weight is ignored.
         for (int i=0; i < weights.size(); i++) {
            if (((Double) weights.elementAt(i)).doubleValue() == 
                 dWeight) {
                 return;
            }
         }
         weights.add(new Double(dWeight));
    }
    
    /**
     * Get target index.
     * 
     * @return int
     */
    public int getTargetIndex() {
        return targetIndex;
    }
    
    /**
     * Get the possible weight count for each target index.
     * 
     * @return int
     */
    public int getPossibleWeightCount() {
         return weights.size();
    }
                    
    /**
    * Get weight at index j.
    * 
    * @param j
    * @return double
    */
    public double getWeight(int j) {
        return ((Double) weights.elementAt(j)).doubleValue();
    }
        
    /**
     * Check if target index is equal to instance variable targetIndex.
     * 
     * @param iTargetIndex
     * @return boolean
     */
    public boolean isTargetEqual(int iTargetIndex) {
        if (targetIndex == iTargetIndex) {
            return true;
        }

        return false;
    }
}
