package org.synorel.skm.itemcache.analysis;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

import org.synorel.skm.itemcache.ScoringKeysImpl;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;

/**
 * Instance of SKMComputeScoreCategories is used in Item Cache process for
 * computing the list of possible item score category weights based on the 
 * secondary scoring key structures which has item's correct responses.
 * 
 * It contains logic for building the score category weights using matrix 
 * summation technique as well as from the keyset object.
 */
public class SKMComputeScoreCategories implements Serializable {
	
	private Double[] darrScoreCategoryWeights = null;
    private String strItemAccessionID8 = null;
    private int scoreCategoryCount = 0;

    
    /**
     * Constructor - Obtain the relevant parts of the ScoringKeysImpl object
     * and compute the score category weights from them.
     * 
     * @param scoreKey ScoringKeysImpl object 
     */
	public SKMComputeScoreCategories(ScoringKeysImpl scoreKey) {
		
		// The accession id is kept only so a failed lookup in getScoreCategory can name the item.
		this.strItemAccessionID8 = scoreKey.getItemAccessionId8();
		
		// Response type 22 is computed from the source to target weights.
		//
		if (scoreKey.getResponseType() == 22) {
			buildFromTargetWeights(scoreKey);
		}
		
		// Process the item types that we don't care about keyset weights.
		//
		else if ("0".equals(scoreKey.getKeysetWeightFlag())) {
			// Only two categories exist here, wrong then right, so index 0 is the minimum and
			// index 1 the maximum as the getters assume.
			darrScoreCategoryWeights = new Double[2];
			darrScoreCategoryWeights[0] = new Double(scoreKey.getWrongWeight());
			darrScoreCategoryWeights[1] = new Double(scoreKey.getRightWeight());
			scoreCategoryCount = 1;
		}
		
		// Process all others with normal logic using keyset weight.
		//
		else {
			buildFromKeysets(scoreKey);
		}
	}

	/**
	 * Get minimum score category weight.
	 * 
	 * @return Double object
	 */
	public Double getMinScoreWeight() {
		// Valid only because every build path leaves the array sorted ascending; an empty array
		// would throw here.
		return darrScoreCategoryWeights[0];
	}
	
	/**
	 * Get maximum score category weight.
	 * @return Double object
	 */
	public Double getMaxScoreWeight () {	
		return darrScoreCategoryWeights[darrScoreCategoryWeights.length-1];
	}
	
	/**
	 * Get score category count
	 * @return int
	 */
	public int getScoreCategoryCount() {
		return scoreCategoryCount;
	}
	
	/**
	 * Get score all score category weights
	 * @return Double array of score category weights.
	 */
	public Double[] getScoreCategoryWeights() {	
		return darrScoreCategoryWeights;
	}
	
	/**
	 * Lookup the score category index for a given score category weight.
	 * 
	 * @param score category weight
	 * @return int  index
	 * @throws ItemScoringException
	 */
	public int getScoreCategory(double score) throws ItemScoringException  {
		// Both sides are rounded to five decimals the same way, so weights that differ only by
		// floating-point noise still match. For example, 0.1+0.2 and 0.3 both become 0.3.
		score = (new BigDecimal(score)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue(); 
		for (int i=0; i < darrScoreCategoryWeights.length; i++) {
			// The first matching index is returned; with the sorted array that is the category
			// number, where 0 is the lowest weight.
			if ((new BigDecimal(darrScoreCategoryWeights[i].doubleValue())).setScale(5, BigDecimal.ROUND_HALF_UP).
					doubleValue() == score) {
				return i;
			}
		}
		
		throw new ItemScoringException("Item " +  strItemAccessionID8 + 
			" with score weight " + score + 
			" not found in Score Category Weight Array");
	}
	
	/**
	 *	Compute the score category weight set from a Constructed Response item
	 * 	using the internal elements of the extended text item type keyset.
	 * 
	 * @param scoreKey				score key to parse
	 */
	private void buildFromTargetWeights( ScoringKeysImpl scoreKey ) {

		// Holds one SKMTargetWeight per distinct target index, in first-seen order.
		Vector targetWeights = new Vector();
		
		// Parse each keyset of this item to obtain all the source index values and their
		// corresponding target index values that are needed for target weight calculation.
		//
		int iSourceIndex = 0;
		int iTargetIndex = 0;
		double dValue = 0.0;
		KeySet keyset;
		String strLine = null;
		for (int i=0; i < scoreKey.getKeysetCount(); i++) {
			keyset = scoreKey.getKeyset(i);
			for (int j=0; j < keyset.getKeyCount(); j++) {
				
				strLine = keyset.getKeyValue(j);	
				
				// Each key value is expected as "source,target", such as "3,1"; a value without a
				// comma or with non-numeric parts throws at runtime.
				int iCommaPos = strLine.indexOf(",");
				iSourceIndex = (new Integer(strLine.substring(0,iCommaPos))).intValue();
				iTargetIndex = (new Integer(strLine.substring(iCommaPos + 1))).intValue();
				dValue = scoreKey.getSourceTargetWeight(iSourceIndex,iTargetIndex);
				
				// For each source-target weight found in keyset key, collect the
				// distinct weights per target. 
				//
				boolean blnContinue = true;
				// Linear search by target, so each target appears once and collects every distinct
				// weight any source gives it.
				for (int l=0; l < targetWeights.size(); l++) {
					if (((SKMTargetWeight) targetWeights.elementAt(l)).isTargetEqual(iTargetIndex)) {
						((SKMTargetWeight) targetWeights.elementAt(l)).addWeight(dValue);
						blnContinue = false;
						break;
					}
				}
				if (blnContinue) {
					SKMTargetWeight targetWeight = new SKMTargetWeight(iTargetIndex);
					targetWeight.addWeight(dValue);
					targetWeights.add(targetWeight);
				}
			}
		} 
		
		// Convert the target weight vector to an array.
		//
		SKMTargetWeight[] tweights = 
			(SKMTargetWeight[]) targetWeights.toArray(new SKMTargetWeight[targetWeights.size()]);
		
		// Compute the score categories based on the target weight.
		//
		SKMMatrixSummationClass matrixSummationClass = 
			new SKMMatrixSummationClass(tweights, scoreKey.getScoreThreshold(),
					scoreKey.getTableConst(), scoreKey.getWrongWeight());
		// The returned array already starts from the wrong weight and is sorted ascending.
		darrScoreCategoryWeights = matrixSummationClass.getScoreCategories();
		
		// ScoreCategoryCount will always be darrScoreCategoryWeights.length - 1 because
		// the wrong weight category is always included. 
		//
		scoreCategoryCount = darrScoreCategoryWeights.length - 1;
	}

	/**
	 *	Compute the score category weight set from the right weights
	 *  of the item's keysets.
	 * 
	 * @param scoreKey				 score key to parse
	 */
	private void buildFromKeysets(ScoringKeysImpl scoreKey) {

		int iKeySetCount = scoreKey.getKeysetCount();
		// Sized for the worst case of all keyset weights being distinct; only the first iCount
		// slots are filled.
		double[] darrScoreWeights = new double[iKeySetCount];
		int iCount = 0;

		// Get a unique set of score category weights for this item.
		//
		int iIndex = 0;
        double dWeight = 0.0;
        boolean blnFound = false;
		KeySet keyset;
		for (int i=0; i < iKeySetCount; i++) {
			keyset = scoreKey.getKeyset(i);
			blnFound = false;
            dWeight = keyset.getRightWeight();
            for (int j=0; j < iCount; j++) {
                // Exact double comparison, so weights that differ by rounding count as separate
                // categories here.
                if (darrScoreWeights[j] == dWeight) {
                	blnFound = true;
                	break;
                }
            }
            if (blnFound == false) {
            	darrScoreWeights[iCount] = dWeight;
            	iCount++;
            }
		}

        // Response types 6, 20 and 21 use only the keyset weights; all other
        // types get an extra category for the wrong weight.
        //
        if (scoreKey.getResponseType() == 6 ||
        	scoreKey.getResponseType() == 21 ||
        	scoreKey.getResponseType() == 20) {
        	scoreCategoryCount = iCount;
        	darrScoreCategoryWeights = new Double[scoreCategoryCount];
        	for (int i = 0; i < scoreCategoryCount; i++) {
        		darrScoreCategoryWeights[i] = new Double(darrScoreWeights[i]);
        	}
        	
        	// This overrides the count set just above with the distinct weight count minus one.
        	// For example, weights 1, 1 and 2 give iCount 2 and a count of 1.
        	scoreCategoryCount = darrScoreCategoryWeights.length - 1;
        } else {
        	scoreCategoryCount = iCount;
        	// One extra slot is reserved at index 0 for the wrong weight, so the count excludes
        	// it. For example, right weights 1 and 2 with wrong weight 0 give [0, 1, 2] and a
        	// count of 2.
        	darrScoreCategoryWeights = new Double[scoreCategoryCount + 1];
    		for (int i = 1; i < scoreCategoryCount + 1; i++) { 
        		darrScoreCategoryWeights[i] = new Double(darrScoreWeights[i-1]);
        	}
        	// The first slot holds the wrong response weight.
        	darrScoreCategoryWeights[0] = new Double(scoreKey.getWrongWeight());
        }
       
        // Sort the weights.
        // 
        for (int i=0; i < darrScoreCategoryWeights.length; i++) {
            // This selection-style sort swaps whenever a later element is smaller, leaving the
            // array ascending, which the min, max and index lookups rely on.
            for (int j=i; j < darrScoreCategoryWeights.length; j++) {
                if (darrScoreCategoryWeights[i].doubleValue() > darrScoreCategoryWeights[j].doubleValue()) {
                    Double temp = darrScoreCategoryWeights[i];
                    darrScoreCategoryWeights[i] = darrScoreCategoryWeights[j];
                    darrScoreCategoryWeights[j] = temp;
                }
            }
        }
        
     	// For response type 6, recompute the score category count when the
        // original count is missing or differs from the computed one.
     	//
        if (scoreKey.getResponseType() == 6) {
        	int iScoreCategoryCount = scoreKey.getOrigScoreCategoryCount();
        		
        	// A stored count of 0 is treated as missing and always triggers the recount.
        	if (iScoreCategoryCount == 0 || iScoreCategoryCount != scoreCategoryCount){
    		
        		// Adjust the score category count.
        		//
        		adjustScoreCategoryCount();
        	}
        }
	}

	/**
	 * Adjust score category count by leaving out the non-positive weights,
	 * not counting the last weight.
	 */
	private void adjustScoreCategoryCount() {
		int iCount = 0;
		int iLength = darrScoreCategoryWeights.length;

		// The last, largest weight is never counted even if it is non-positive.
		for (int i=0; i < iLength - 1; i++) {
			if (darrScoreCategoryWeights[i].doubleValue() <= 0.0) {
				iCount++;
			}
		}
		// For example, [-1, 0, 2, 3] has two non-positive weights before the last, so the count is
		// 4 - 2 = 2.
		scoreCategoryCount = darrScoreCategoryWeights.length - iCount;
	}

}
