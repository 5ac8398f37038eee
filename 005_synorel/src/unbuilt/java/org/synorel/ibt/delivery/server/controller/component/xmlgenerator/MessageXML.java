/*
 * Generates results for message component data as a leaf that writes no element of its own. Its
 * initialize method only calls compInitialization, which it does not override, so the walk's
 * initialization stays as inherited.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Message componentXMLBase to generate XML code for message component data.
 * 
 */
public class MessageXML extends LeafCompXMLBase {
	private static final long serialVersionUID = -2504171119626022876L;

	public void initialize(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}
}
