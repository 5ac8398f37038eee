package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.TCAConstants;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * Type Single Numeric Entry Item
 */
public class TypeSingleNumericEntryItem extends TypeNumericEntry 
                                        implements Serializable, TypeHandler {

/**
 * Scores a single numeric entry response against a match or range key.
 */
public TypeSingleNumericEntryItem() {
	super();
} // End of TypeSingleNumericEntryItem() 

/**
 * Object to score a Single Numeric Entry Item.
 * @see org.synorel.skm.itemscoring.scoring.TypeHandler#scoreItem(org.synorel.skm.itemscoring.ScoringKeys, org.synorel.skm.itemscoring.ScoringResponse)
 */
@Override
public ItemScore scoreItem(ScoringKeys keys, 
      ScoringResponse response)
			throws ItemScoringException {
	// Wrong key metadata is a configuration error and throws instead of scoring wrong.
	if ( keys.getResponseClass() != TCAConstants.CLASS_FREE_RESPONSE)
    throw new ItemScoringException("Keyset Response Class is not Free Response");
	if ( keys.getResponseType() != TCAConstants.TYPE_NUMERIC_ENTRY &&
         keys.getResponseType() != TCAConstants.TYPE_MNE )
		throw new ItemScoringException("Keyset Type is not SNE");
	// Exactly one response is expected
	if ( response.getResponseCount() != 1) 
		return new ItemScoreImpl(keys.getWrongWeight(),
			-67);

	// Variable format for cleansed response
	String frmResp = response.getResponse(0);
	// Variable format for cleansed keyset
	Object frmKey = null;
    // Validate the response
    int status = validateResponse(response.getResponse(0));
    // Invalid responses score wrong and carry the validator's status.
    if(status != 1)
      return new ItemScoreImpl(keys.getWrongWeight(), status);
	// Scoring method
    // 0 -> Match to key
    // 2 -> Range Key
    if( 0 != keys.getScoringMethod() &&
        2 != keys.getScoringMethod() )
       throw new ItemScoringException("Keyset Format is not Match to Key or Range");
	// Numeric Processing == Decimal Place
	if ( 0 < keys.getDecimalPlaceCount() ) {
		// A decimal response must have exactly the key's count of decimal places; fractions
		// containing "/" skip this check.
		for(int c = 0; c < response.getResponseCount(); c++) {
			int fraction = response.getResponse(c).indexOf("/");
			if(fraction < 0 &&
				ParseUtils.countDigitsAfterDecimal(response.getResponse(c)) != 
				keys.getDecimalPlaceCount())
				  return new ItemScoreImpl(keys.getWrongWeight(), 
				  		  		 0);
		}
	}

	ItemScore iScore = null;

    // The key's equivalence setting decides between comparing by value and comparing as text.
    if ( keys.isEquivalentMatchMethod() ) 
			iScore = SKR_Quot_As_Value(keys, frmResp);
		else
		 	iScore = SKR_Quot_As_Str(keys, frmResp);

  return iScore;
} // End of scoreItem()

} // End of TypeSingleNumericEntryItem class
