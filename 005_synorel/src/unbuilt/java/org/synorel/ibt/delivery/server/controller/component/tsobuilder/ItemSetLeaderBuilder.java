/*
 * Leaf builder whose initialization delegates unchanged to LeafCompBuilderBase. Because it does
 * not implement ComponentTestStateIF, test-state generation adds no instructions for it and just
 * completes the component.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetLeaderBuilder extends LeafCompBuilderBase
{

  private static final long serialVersionUID = -9126761428303241115L;

  @Override
  public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData)
  {
    super.compInitialization(parentComp,candidateManager,compData);
  }
}
