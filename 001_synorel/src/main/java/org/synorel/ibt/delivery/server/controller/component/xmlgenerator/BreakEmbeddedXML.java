/*
 * Leaf component of the XML pass that keeps all inherited behaviour; since it does not implement
 * WriteResultIF, the inherited generateXMLResults writes no start, content or end tags for it.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class BreakEmbeddedXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -5620948078959883370L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase breakData) {
		super.compInitialization(parent, candidateManager, breakData);
	}

}
