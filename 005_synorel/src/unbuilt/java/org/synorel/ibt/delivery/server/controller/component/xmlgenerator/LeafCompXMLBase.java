package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Abstract class for following component:
 * 
 * All leaf node components. All such components do not have any contained content.
 * 
 */
public abstract class LeafCompXMLBase extends CompXMLBase {
	/**
	 * Base for components with no children: CompXMLBase walks children only for NodeCompDataBase,
	 * so nothing below a leaf is visited.
	 */
	private static final long serialVersionUID = 5501245643229683690L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}
}
