/*
 * Leaf component of the XML pass, loaded by name like its siblings; without WriteResultIF, the
 * inherited generateXMLResults writes no start, content or end tags for it.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ScoreReportXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -408932869551713135L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase scoreData) {
		super.compInitialization(parent, candidateManager, scoreData);
	}
}
