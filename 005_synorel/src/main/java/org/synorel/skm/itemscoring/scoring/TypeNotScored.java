/*
 * Handler that gives every response the item's wrong weight with edit code -71, marking it as not
 * scored without reading it.
 */
package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

public class TypeNotScored
    implements Serializable, TypeHandler {
  public TypeNotScored() {
  }

  public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) {
    return new ItemScoreImpl(keysIn.getWrongWeight(),
                             -71); //special wrong, not scored
  }
}
