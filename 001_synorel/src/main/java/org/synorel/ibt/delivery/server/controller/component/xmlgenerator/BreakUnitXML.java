/*
 * Leaf component of the XML pass with unchanged inherited behaviour; because it lacks
 * WriteResultIF, the inherited generateXMLResults emits no start, content or end tags for it.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakUnitXML extends LeafCompXMLBase {

	private static final long serialVersionUID = 1080091653806003706L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase breakData) {
		super.compInitialization(parent, candidateManager, breakData);
	}

}
