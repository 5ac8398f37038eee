package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * Abstract class for following components:
 * 
 * All components that contain other components.
 * 
 */
public abstract class NodeCompXMLBase extends CompXMLBase implements NodeCompXMLIF {
	private static final long serialVersionUID = -186164369381730092L;

	// Registered section in current process data during node processing.
	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
		// Records the section being processed so that child items can read its entry mode and
		// termination code. Children are processed while this stays set.
		if (getCompData() instanceof SectionData) {
			getProcessData().setCurrSectionData((SectionData) getCompData());
		}
	}

	// Clear section from current process data on completing section processing.
	@Override
	public void compCompleted(DataBundleIF dataBundle) {
		if (getCompData() instanceof SectionData) {
			// Clears the section on completion; any item processed afterwards would find no
			// current section.
			getProcessData().setCurrSectionData(null);
		}
		super.compCompleted(dataBundle);
	}

}
