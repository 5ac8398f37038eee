/*
 * Node component of the XML pass that writes no tags itself; when its data is a NodeCompDataBase,
 * the inherited generateXMLResults walks its children through that data's algorithm.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class ItemSetXML extends NodeCompXMLBase {
 
	private static final long serialVersionUID = 9180986275645634770L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase initItemSetData) {
		super.compInitialization(parent, candidateManager, initItemSetData);
	}
}
