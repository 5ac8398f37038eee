package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ItemScoringException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.TCAConstants;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

public class TypeMultipleNumericEntryItem extends TypeNumericEntry
    implements Serializable, TypeHandler {

  /* (non-Javadoc)
   * @see org.synorel.skm.itemscoring.scoring.TypeHandler#scoreItem(org.synorel.skm.itemscoring.ScoringKeys, org.synorel.skm.itemscoring.ScoringResponse)
   MNE only support one resonse/item, no multi resonse-loop*/
  public ItemScore scoreItem(ScoringKeys keys, ScoringResponse response) throws
      ItemScoringException {
    String singleResponse = null;
    //bad class if trying to score with wrong handler
    if (keys.getResponseClass() != TCAConstants.CLASS_FREE_RESPONSE) {
      throw new ItemScoringException(
          "Keyset Response Class is not Free Response");
    }
    if (keys.getResponseType() != TCAConstants.TYPE_MNE) {
      throw new ItemScoringException("Keyset Type is not MNE");
    }
    //only count = 1 responses handle by MNE
    if (response.getResponseCount() != 1) {
      return new ItemScoreImpl(keys.getWrongWeight(),
                               -72);
    }
    singleResponse = response.getResponse(0);
    // Edit response for error codes
    int validForLegalPass1 = validateResponse(response.getResponse(0));
    if (validForLegalPass1 != 1) {
      return new ItemScoreImpl(keys.getWrongWeight(),
                               validForLegalPass1);
    }
    if (keys.getScoringMethod() != 0
        && keys.getScoringMethod() != 2) {
      throw new ItemScoringException(
          "Keyset Format is not Match to Key or Range");
    }
    // A response without a slash must have exactly the number of
    // decimal places given by the keys
    if (0 < keys.getDecimalPlaceCount()) {
      // ignore fractions
      for (int i = 0; i < response.getResponseCount(); i++) {
        // Fractions skip the decimal-place check; a decimal such as "1.5" fails when the keys
        // require 2 places.
        if (0 > response.getResponse(i).indexOf("/")) {
          int temp = ParseUtils.countDigitsAfterDecimal(
              response.getResponse(i));
          if (temp != keys.getDecimalPlaceCount()) {
            return new ItemScoreImpl(keys.getWrongWeight(),
                                     0);
          }
        }
      }
    }
    Double basisOfAbsoluteTolerance = null;
    if (keys.isEquivalentMatchMethod()) {
      return SKR_Quot_As_Value(keys, singleResponse);
    } else {
      return SKR_Quot_As_Str(keys, singleResponse);
    }
  }
}
