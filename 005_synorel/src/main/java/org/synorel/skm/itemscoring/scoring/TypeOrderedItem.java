package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.KeySet;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

/**
 * Scores an ordered item by comparing integer response values position by position with each key
 * set whose length equals the response count.
 */
public class TypeOrderedItem implements Serializable, TypeHandler {

  public TypeOrderedItem() {
  } // end of TypeOrderedItem

  /**
   * Scoring of item Type: Ordered Items
   * @see org.synorel.skm.itemscoring.scoring.TypeHandler#scoreItem(org.synorel.skm.itemscoring.ScoringKeys, org.synorel.skm.itemscoring.ScoringResponse)
   */
  @Override
  public ItemScore scoreItem(ScoringKeys theItemKeys,
      ScoringResponse theResponse)
			throws ItemScoringException {
	  
	  // Initialize response array
	  int responseCount = theResponse.getResponseCount();
	  int[] response = new int[responseCount];
	  
	  // Check for a target
	  int targetStatus = ParseUtils.checkTarget(theResponse);
	  // A target status of -48 scores as wrong with status 0; any other status except 1 is
	  // reported as given.
	  if(targetStatus == -48) return new ItemScoreImpl(
				theItemKeys.getWrongWeight(), 0);
	  if(targetStatus != 1) return new ItemScoreImpl(
				theItemKeys.getWrongWeight(), targetStatus);
	  
	  // Variable that holds the response without the target response
	  ScoringResponse strippedResponse = ParseUtils.removeTarget(theResponse);
	 
	  // Check for corrupt data
	  int formatStatus = ParseUtils.validateResponseFormatNumeric(strippedResponse);
	  // Parsing below relies on every stripped value being numeric, so bad formats return before
	  // getInt is called.
	  if( 1 != formatStatus) {
		  return new ItemScoreImpl(theItemKeys.getWrongWeight(),
					formatStatus);
	  }
	  
	  // Transfer response
	  for( int i = 0; i < responseCount; i++)
		  response[i] = ParseUtils.getInt(strippedResponse.getResponse(i));
	
	  // Reused flag: here true means every value is zero; in the key loop true means a mismatch
	  // was found.
	  boolean equalsKey = true;
	  
	  // A response made up only of zeros is scored as omitted
	  for ( int i = 0; i < response.length ; i++)
		  if(response[i] != 0 ) {
			  equalsKey = false;
			  break;
		  } 
			
	  // All-zero response, including an empty one, earns the omit weight with status 2 before any
	  // key is checked.
	  if(equalsKey) return new ItemScoreImpl(theItemKeys.getOmitWeight(),
					   2);
		  
	  // Get item key set
	  int ksCount = theItemKeys.getKeysetCount();
	  boolean bEmpty = true;
	  // Loop through keysets
	 for(int lp = 0; lp < ksCount; lp++) {
		  KeySet ks = theItemKeys.getKeyset(lp);
		  int keycount = ks.getKeyCount();
		  // Initialize the key set
		  int[] keys = new int[keycount];
		//   If the response and the key set are the same number
		  if(keycount == responseCount) {
			  // Records that at least one key set had a matching length.
			  bEmpty = false;
			  // Transfer key set
			  for(int yp = 0; yp < keycount; yp++)
				  keys[yp] = ParseUtils.getInt(ks.getKeyValue(yp));
			  equalsKey = false;
			  // init match hit
			  for(int yp = 0; yp < keycount; yp++)
				  if(response[yp] != keys[yp]) {
					  equalsKey = true;
					  break;
				  }
		    // First key set whose values all match wins; a positive key set weight overrides the
		    // item weight.
		    if(!equalsKey)
		      return (ks.getRightWeight() > 0)? 
		    		    new ItemScoreImpl(ks.getRightWeight(),1) :
		    		    new ItemScoreImpl(theItemKeys.getRightWeight(),1);
		  } 
	   } // for(int lp = 0; lp < ksCount; lp++)
	
	  // Both branches give the wrong weight with status 0, so no matching length and no match
	  // score the same.
	  return bEmpty? new ItemScoreImpl(theItemKeys.getWrongWeight(),
			   0) :
			   new ItemScoreImpl(theItemKeys.getWrongWeight(),
					   0);
  } // End of scoreItem()
  
} // End of TypeOrderedItem
