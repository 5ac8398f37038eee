/*
 * Leaf component of the XML pass, created by name through ServerUtility.loadClass; lacking
 * WriteResultIF, it gets no start, content or end tags from the inherited generateXMLResults.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetLeaderXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -4475033465824273621L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase itemSetLeaderData) {
		super.compInitialization(parent, candidateManager, itemSetLeaderData);
	}
}
