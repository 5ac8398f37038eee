/*
 * Leaf component of the XML pass that writes no tags of its own; the walk in CompXMLBase calls the
 * inherited compInitialization, and initialize runs that same routine under another name.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class MessageXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -2504171119626022876L;

	public void initialize(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase msgData) {
		super.compInitialization(parent, candidateManager, msgData);
	}
}
