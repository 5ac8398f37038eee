/*
 * Node builder that only delegates initialization to NodeCompBuilderBase and adds no test-state
 * logic of its own.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

public class TestCompSetBuilder extends NodeCompBuilderBase {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = -1034478238690962613L;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF cmp, CompDataBase data) {
		super.compInitialization(parent, cmp, data);
		
	}

}
