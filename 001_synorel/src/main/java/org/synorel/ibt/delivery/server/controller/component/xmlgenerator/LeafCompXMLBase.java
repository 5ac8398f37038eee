package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * LeafCompXMLBase is the base class of any components that do not support a series of subcomponents
 * 
 * @see CompXMLBase
 */
public abstract class LeafCompXMLBase extends CompXMLBase {

	/**
	 * a key for serialization of this object
	 */
	private static final long serialVersionUID = 5501245643229683690L;
	
	/**
	 * component initialization method - perform default leaf component initialization routines
	 */
	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase compData) {
		// Leaf components have no children, so the base generator's loop never runs for them
		// unless their data is node data.
		super.compInitialization(parent, candidateManager, compData);
	}
}
