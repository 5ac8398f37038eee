/*
 * Leaf builder for item components. Initialization delegates unchanged to LeafCompBuilderBase, and
 * because the class does not implement ComponentTestStateIF, its base test-state methods only
 * forward selections and complete the component.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemBuilder extends LeafCompBuilderBase
{
  private static final long serialVersionUID = 6847575165843824451L;
  
  @Override
  public void compInitialization(CompIF parentComp, CandidateManagerProcessIF candidateManager, CompDataBase compData)
  {
    super.compInitialization(parentComp,candidateManager,compData);
  }
}
