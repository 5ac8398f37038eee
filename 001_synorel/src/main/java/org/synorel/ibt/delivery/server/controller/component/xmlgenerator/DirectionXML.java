/*
 * Leaf component of the XML pass that only delegates initialization; without WriteResultIF, the
 * inherited generateXMLResults writes no start, content or end tags for it.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class DirectionXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -5777144602222188054L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase dirData) {
		super.compInitialization(parent, candidateManager, dirData);
	}

}
