/*
 * Handler that scores every response wrong with special edit code -72, whatever the keys and
 * response hold.
 */
package org.synorel.skm.itemscoring.scoring;

import java.io.Serializable;

import org.synorel.skm.itemscoring.ItemScore;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.itemscoring.impl.ItemScoreImpl;

public class TypeNotImplemented
    implements Serializable, TypeHandler {
  public TypeNotImplemented() {
  }

  public ItemScore scoreItem(ScoringKeys keysIn, ScoringResponse responseIn) {
      return new ItemScoreImpl(keysIn.getWrongWeight(), -72); //special wrong
  }
}
