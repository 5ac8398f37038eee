/*
 * Leaf component of the XML pass that keeps inherited behaviour; not implementing WriteResultIF,
 * it gets no start, content or end tags from the inherited generateXMLResults.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class GisXML extends LeafCompXMLBase {

	private static final long serialVersionUID = -6095909894980586437L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase gisData) {
		super.compInitialization(parent, candidateManager, gisData);
	}

}
