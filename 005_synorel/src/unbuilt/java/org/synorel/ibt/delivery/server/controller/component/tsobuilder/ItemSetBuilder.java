/*
 * Node builder for item-set components whose initialization delegates unchanged to
 * NodeCompBuilderBase, so it takes all of its behaviour from that base class without adding or
 * overriding anything else.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetBuilder extends NodeCompBuilderBase
{
  private static final long serialVersionUID = 7271837677900265976L;
  
  @Override
  public void compInitialization(CompIF parentComp,CandidateManagerProcessIF candidateManager, CompDataBase compData)
  {
    super.compInitialization(parentComp,candidateManager,compData);
  }
}
