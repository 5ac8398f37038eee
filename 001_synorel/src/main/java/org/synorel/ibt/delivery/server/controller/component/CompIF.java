/*
 * Contract for a node in the component tree: it is initialised with its parent, candidate manager
 * and data, then exposes those links, its child and the candidate's process data.
 */
package org.synorel.ibt.delivery.server.controller.component;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.candidate.ProcessData;

public interface CompIF {

    void compInitialization(CompIF parent,
                            CandidateManagerProcessIF candidateManager,
                            CompDataBase compData);

    CompIF getParentComp();
    CompIF getChildComp();
    CompDataBase getCompData();
    CandidateManagerProcessIF getCandidateManager();
    ProcessData getProcessData();
}
