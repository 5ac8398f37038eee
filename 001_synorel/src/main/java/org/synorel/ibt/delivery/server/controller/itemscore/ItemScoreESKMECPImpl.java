/*
 * Produces only the not-seen and omitted outcomes for the ECP section, each as a NotScoreDataImpl
 * holding the matching field-scoring edit code and a zero score, without any scoring session.
 * Not-scored requests and both scoreItem variants throw ItemScoreException instead, so callers on
 * this path must expect that checked exception. The class holds no state.
 */
package org.synorel.ibt.delivery.server.controller.itemscore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.synorel.ibt.delivery.server.common.exception.ItemScoreException;
import org.synorel.skm.itemscoring.ScoringKeys;
import org.synorel.skm.itemscoring.ScoringResponse;
import org.synorel.skm.oasys.service.fieldscoring.FieldScoringEditCode;

public class ItemScoreESKMECPImpl implements ItemScoreIF, Serializable {
  private static final long serialVersionUID = 372064768940246607L;

  @Override
  public ItemScoreDataIF getNotScoredItemScore(String accId, ScoringKeys keys) throws ItemScoreException
  {
    throw new ItemScoreException("getNotScoredItemScore() is not support for ECP section");
  }

  @Override
  public ItemScoreDataIF getNotSeenItemScore(String accId, ScoringKeys keys) throws ItemScoreException
  {
    // The edit code is read straight from the NOT_SEEN enum constant, so the arguments play no
    // part in the result.
    return new NotScoreDataImpl(FieldScoringEditCode.NOT_SEEN.getEditCode().value());
  }

  @Override
  public ItemScoreDataIF getOmittedItemScore(String accId, ScoringKeys keys) throws ItemScoreException
  {
    return new NotScoreDataImpl(FieldScoringEditCode.OMIT.getEditCode().value());
  }

  @Override
  public ItemScoreDataIF scoreItem(String accId, ScoringResponse response, ScoringKeys keys) throws ItemScoreException
  {
    // Both scoreItem overloads fail the same way, so no response is ever scored through this
    // class.
    throw new ItemScoreException("scoreItem() is not support for ECP section");
  }

  @Override
  public ItemScoreDataIF scoreItem(String accId, Map<String, List<String>> partResponsesMap) throws ItemScoreException
  {
    throw new ItemScoreException("scoreItem() is not support for ECP section");
  }
}
