/*
 * Builds test component sets using only NodeCompBuilderBase's behaviour. Initialization passes
 * straight to the parent, and no test state method is overridden.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * TestCompSetBuilder implemented by parent class NodeCompBuilderBase
 */
public class TestCompSetBuilder extends NodeCompBuilderBase{

	private static final long serialVersionUID = -1034478238690962613L;

	public TestCompSetBuilder() {
		super();
	}

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase testCompSetData) {
		super.compInitialization(parent, candidateManager, testCompSetData);
	}
}
