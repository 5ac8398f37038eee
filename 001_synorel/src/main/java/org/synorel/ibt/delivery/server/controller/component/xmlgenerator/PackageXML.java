/*
 * Node component of the XML pass with no tags of its own; when its data is a NodeCompDataBase, the
 * inherited generateXMLResults has each child it reaches write its results.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class PackageXML extends NodeCompXMLBase {

	private static final long serialVersionUID = 7079356221066289374L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase packageData) {
		super.compInitialization(parent, candidateManager, packageData);
	}

}
