/*
 * Generates results for test set data as a node that writes no element of its own. The inherited
 * walk visits its children when its data is node data, so their output goes straight into the
 * result.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * TestSet component to generate XML code for TestSet component data.
 * 
 */
public class TestSetXML extends NodeCompXMLBase {
	private static final long serialVersionUID = -5863149725448674856L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}
}
