/*
 * Scores multiple choice responses. It first checks the response format, then parses each response
 * to an int. Under response class 1, more than one response is always scored wrong. Otherwise the
 * sorted responses are compared with each keyset's sorted keys in order, and the first keyset that
 * matches scores the item right.
 */
package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;
import java.util.Arrays;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;
import org.synorel.skm.itemscoring.util.ParseUtils;

public class TypeMultipleChoiceItem
    implements Serializable, TypeHandler {
  public TypeMultipleChoiceItem() {
  }
  //Description: scores a simple multiple chooice response
  public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) {
    int keysetCount = keysIn.getKeysetCount();
    int responseCount = responseIn.getResponseCount();
    int[] responseAsArray = new int[responseCount];
    //********************************************************
    //Response Section ***************************************
    //********************************************************
    int codeInOutResponseFormat = ParseUtils.validateResponseFormatInt(
        responseIn);
    // Any format code other than 1 ends scoring at once, returning the item's wrong weight and
    // carrying that code as the edit code.
    if (1 != codeInOutResponseFormat) {
      //generic bad form response
      return new ItemScoreImpl(keysIn.getWrongWeight(),
                               codeInOutResponseFormat);
    }
    for (int i = 0; i < responseCount; i++) {
      responseAsArray[i] = ParseUtils.getInt(responseIn.getResponse(i));
    }
    //more than one response for response class 1 is never scored right:
    //a non-numeric response gives edit code 94, otherwise -67
    if (1
        == keysIn.getResponseClass()
        && responseCount > 1) {
      // Each response is parsed again. The first one that throws NumberFormatException gives edit
      // code 94; if every response parses, the result is edit code -67.
      int i = 0;
      while (i < responseCount) {
        try {
          ParseUtils.getInt(responseIn
                            .getResponse(i));
        }
        catch (NumberFormatException e) {
          return new ItemScoreImpl(keysIn.getWrongWeight(),
                                   94);
        }
        i++;
      }
      return new ItemScoreImpl(keysIn.getWrongWeight(),
                               -67);
    } else { //begin single case and multi response(mc)
         //beginning with sorted responses &method will work with a
      //single response
      if (responseCount > 1) {
        // Both sides are sorted before the comparison, so responses {3,1} and keys {1,3} both
        // reach matchMultipleChoice as {1,3}.
        Arrays.sort(responseAsArray);
      }
      for (int i = 0; i < keysetCount; i++) {
        int keyCount = keysIn.getKeyset(i).getKeyCount();
        int[] keysAsArray = new int[keyCount];
        for (int j = 0; j < keyCount; j++) {
          keysAsArray[j] = ParseUtils.getInt(keysIn.getKeyset(i).getKeyValue(j));
        }
        if (keyCount > 1) {
          Arrays.sort(keysAsArray);
        }
        if (ParseUtils.matchMultipleChoice(responseAsArray, keysAsArray)) {
          // A keyset's own right weight is used only when it is positive; zero or less falls back
          // to the item's default right weight.
          return (keysIn.getKeyset(i).getRightWeight() > 0)
              ? new ItemScoreImpl(keysIn.getKeyset(i).getRightWeight(), 1)
              : new ItemScoreImpl(keysIn.getRightWeight(), 1);
        }
      }
      // No keyset matched, so the item gets the wrong weight with edit code 0.
      return new ItemScoreImpl(keysIn.getWrongWeight(),
                               0);
    }
  }
}
