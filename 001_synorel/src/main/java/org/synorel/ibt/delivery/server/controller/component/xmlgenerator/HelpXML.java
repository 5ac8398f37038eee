/*
 * Leaf component of the XML pass that only delegates initialization; as it does not implement
 * WriteResultIF, the inherited generateXMLResults writes no tags for it.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class HelpXML extends LeafCompXMLBase {

	private static final long serialVersionUID = 8818304540570815113L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase helpData) {
		super.compInitialization(parent, candidateManager, helpData);
	}

}
