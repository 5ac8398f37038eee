package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.SectionData;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;

/**
 * NodeCompXMLBase is used as the basis for handling nodal components.
 * 
 * @see CompXMLBase
 */
public abstract class NodeCompXMLBase extends CompXMLBase implements NodeCompXMLIF {

	/**
	 * a key for serialization of this object
	 */
	private static final long serialVersionUID = -186164369381730092L;
	
	/**
	 * Set the section data object in the process data.
	 * 
	 * @see CompIF
	 * @see CandidateManagerProcessIF
	 * @see CompDataBase
	 * @see SectionData
	 */
	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager,
			CompDataBase compData) {
		// The base initialisation must run first, so getCompData returns the new data before the
		// section check.
		super.compInitialization(parent, candidateManager, compData);
		
		// Only section nodes replace the current section; other nodes keep the one set by an
		// enclosing section.
		if( getCompData() instanceof SectionData ) {
			getProcessData().setCurrSectionData((SectionData)getCompData());
		}
	}
	
	/**
	 * Complete the component, clearing the current section data for sections
	 * 
	 * @see DataBundleIF
	 */
	@Override
	public void compCompleted(DataBundleIF parmData) {
		
		if( getCompData() instanceof SectionData ) {
			// Clears the current section so that no later item reads a section that has already
			// finished.
			getProcessData().setCurrSectionData(null);
		}
		
		super.compCompleted(parmData);
	}
}
