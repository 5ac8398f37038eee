/*
 * Generates results for item set leader data as a leaf of the component walk. Since it is not a
 * WriteResultIF, the inherited generateXMLResults writes no element for it, and it adds no
 * behaviour of its own.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * ItemSet Leader to generate XML code for ItemSetLeader component data.
 * 
 */
public class ItemSetLeaderXML extends LeafCompXMLBase {
	private static final long serialVersionUID = -4475033465824273621L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}
}
