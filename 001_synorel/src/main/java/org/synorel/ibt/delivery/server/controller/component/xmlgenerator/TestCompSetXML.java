/*
 * Node component for a test component set that only forwards initialization to NodeCompXMLBase; it
 * does not implement WriteResultIF and defines no result record or output of its own.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class TestCompSetXML extends NodeCompXMLBase {

	private static final long serialVersionUID = -6667944399489813161L;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF candidateManager,
			CompDataBase testCompSetData) {
		super.compInitialization(parent, candidateManager, testCompSetData);
	}
	

}
