package org.synorel.skm.itemcache.analysis;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * Instance of SKMMatrixSummationClass is used in Item Cache process for
 * computing the score category weights cache entries for an item for which
 * the item type is Constructed Response.
 * 
 * Special logic for matrix summation algorithm is executed here. 
 */
public class SKMMatrixSummationClass {
    
    Double[] scoreCategories;
    
    /**
     * Build the weight category objects based on the target weights for an item.
     * 
     * @param targetWeights	array of SKMTargetWeight 
     * @param dTreshold 	score category threshold weight
     * @param dOffset 		score category starting point
     * @param dWrongWeight  wrong weight
     */
    public SKMMatrixSummationClass(SKMTargetWeight[] targetWeights, double dTreshold, 
    		double dOffset, double dWrongWeight) {
        // darr holds the weight currently chosen for each target during the recursion, one slot
        // per target.
        int iIndex = 0;
        double[] darr = new double[targetWeights.length];
        Vector vector = new Vector();
        // The wrong weight is seeded first, so it is always a category even when no sum passes the
        // threshold.
        vector.addElement(new Double(dWrongWeight));
        // The private constructor is used only for its side effect of filling vector; the object
        // it creates is discarded.
        new SKMMatrixSummationClass(iIndex, targetWeights, dTreshold, 
              dOffset, darr, vector);
        scoreCategories = new Double[vector.size()];
        scoreCategories = (Double[]) vector.toArray(scoreCategories);
        // The vector order depends on recursion order, so it is sorted ascending for the min and
        // max getters.
        for (int i=0; i < scoreCategories.length; i++) {
            for (int j=i; j < scoreCategories.length; j++) {
                if (scoreCategories[i].doubleValue() > 
                    scoreCategories[j].doubleValue()) {
                    Double temp = scoreCategories[i];
                    scoreCategories[i] = scoreCategories[j];
                    scoreCategories[j] = temp;
                }
            }
        }
    }
    
    /**
     * Compute and sum all possible score category weight values for all targets. 
     * 
     * @param iIndex
     * @param targetWeights
     * @param dTreshold
     * @param dOffset
     * @param darr
     * @param vector
     */
    private SKMMatrixSummationClass(int iIndex, SKMTargetWeight[] targetWeights, 
          double dTreshold, double dOffset, double[] darr, Vector vector) {
       double dTotal = 0.0;
       boolean blnFound = false;
       
       if (iIndex < targetWeights.length) {
           // Every combination of one weight per target is visited, so the work grows as the
           // product of the per-target weight counts. For example, three targets with 3 weights
           // each give 27 sums.
           for (int i=0; i < targetWeights[iIndex].getPossibleWeightCount(); i++) {
                 darr[iIndex] = targetWeights[iIndex].getWeight(i);
                 new SKMMatrixSummationClass(iIndex + 1,targetWeights, dTreshold,
                        dOffset, darr,vector);
           }
       } else {
            for (int i=0; i < darr.length; i++) {
                dTotal = dTotal + darr[i];
            }
            // A sum must reach the threshold and must not go below zero once the offset is taken
            // off. For example, a total of 5 with threshold 4 and offset 2 yields a category of 3.
            if (dTotal >= dTreshold && ((dTotal - dOffset) >= 0.0)) {
            	
            	//Round the double value of computed score category weight.
            	//
            	double dTemp = (new BigDecimal(dTotal - dOffset)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
                // Stored values are already rounded to five decimals, so exact comparison removes
                // duplicates among them. A sum equal to the unrounded wrong weight may still be
                // added twice.
                for (int j=0; j < vector.size(); j++) {
                    if (((Double) vector.elementAt(j)).doubleValue() == 
                          dTemp) {
                        blnFound = true;
                        break;
                    }
                }
                if (blnFound == false) {
                    vector.addElement(new Double(dTemp));
                  }
            }
        }
    }
    
  public Double[] getScoreCategories() {
      return scoreCategories;
  }
}
