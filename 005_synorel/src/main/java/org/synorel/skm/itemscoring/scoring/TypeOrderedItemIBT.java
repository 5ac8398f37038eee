package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.Fraction;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * Scores an ordered item whose values are delimited pairs, compared as Fraction objects in order.
 */
public class TypeOrderedItemIBT implements Serializable, TypeHandler {

  public TypeOrderedItemIBT()
  {
  } // end of TypeOrderedItemIBT()

  /**
   * Scores an ordered item whose values are delimited pairs.
   * @see org.synorel.skm.itemscoring.scoring.TypeHandler#scoreItem(org.synorel.skm.itemscoring.ScoringKeys, org.synorel.skm.itemscoring.ScoringResponse)
   */
  @Override
  public ItemScore scoreItem(ScoringKeys theItemKeys,
      ScoringResponse theResponse)
			throws ItemScoringException {
    	  
    // Establish the number of candidate values
    int responseCount = theResponse.getResponseCount();
    // Initialize the matrix of responses
    Fraction[] response = new Fraction[responseCount];
	  
    // Function tests the responses for the right format
    int formatStatus = ParseUtils.validateResponseFormatSourceTarget(theItemKeys,theResponse);
    // Format is checked against the keys before any Fraction is built, so parsing here assumes
    // valid pairs.
    if(1 != formatStatus)
      // does not contain data validating the keys 
      return new ItemScoreImpl(theItemKeys.getWrongWeight(), formatStatus);
    
    // The candidate's response will be translated to a Fraction object.
    // The delimiter comes from the item keys and defaults to a comma
    String itemDelimiterStr = ( null == theItemKeys.getSourceTargetKeyDelimiter() )? ",":
    		                    theItemKeys.getSourceTargetKeyDelimiter();
    
	// Only the first character of the delimiter is used; with delimiter ":" the response "3:4"
	// becomes "3/4" and parses as 3 over 4.
	for(int ctr = 0 ; ctr < responseCount; ctr++) { 
	  // Replace the delimiter in the response with a slash
      String candidateResponse = 
    	theResponse.getResponse(ctr).replace(
    			itemDelimiterStr.toCharArray()[0],"/".toCharArray()[0]);
      // Add the array element
      response[ctr] = new Fraction(candidateResponse);
	} // For loop transfer response to a new object
      
    // Get the keysets from the item keys
    int keysetCount = theItemKeys.getKeysetCount();
    // initialize key set
    Fraction keys[];
    // Key sets are tried in order and the first full match returns; later key sets are ignored.
    for(int lp = 0; lp < keysetCount; lp++) {
      KeySet ks = theItemKeys.getKeyset(lp);
      // get the number of key values on this item key
      int keycount = ks.getKeyCount();
      // Initialize key set
      keys = new Fraction[keycount];
      // Is the number of key values for this item the same
      // as the number of candidate responses?
      if(keycount == responseCount) {
        
        // Replace the delimiter in the key values as well
    	for(int yp = 0; yp < keycount;yp++) {
    		// Key values get the same delimiter swap, so keys and responses compare in one form.
    		String tempStrKey = 
    			ks.getKeyValue(yp).replace(itemDelimiterStr.toCharArray()[0],"/".toCharArray()[0]);
    		// set key element
    		keys[yp] = new Fraction(tempStrKey);
    	} // end of for
      
      // Fraction equality compares both parts exactly, so 1/2 does not match 2/4.
      boolean miss = false;
      // Compare the key to the response
      for(int y = 0; y < keycount; y++)
        if( !response[y].equals(keys[y]) ) {
          miss = true;
          break;
        } // if(response[y] != keys[y]) {
      // Did any compare fail?
      if(!miss)
        return (ks.getRightWeight() > 0)? 
        		  new ItemScoreImpl(ks.getRightWeight(),1):
        	      new ItemScoreImpl(theItemKeys.getRightWeight(),1);
      } // if(keycount == responseCount)
    } // for(int lp = 0; lp < ksCount; lp++)
    
    // No key set matched the response
    return new ItemScoreImpl(theItemKeys.getWrongWeight(),
    		0);
  } // End of scoreItem()

} // End of TypeOrderedItemIBT
