/*
 * Drives result XML generation by walking the component tree depth first. For each component,
 * generateXMLResults writes the start element. For node data it then steps through the children
 * the algorithm picks, loads a generator for each child, initializes it with this component as
 * parent and recurses. Last come the content and end elements, so a parent's content can use
 * counts its children updated. Only WriteResultIF components write anything.
 */
package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;

/**
 * Abstract base class for the components that generate the XML results.
 * 
 * Walks the component hierarchy of the test and lets each component write its part of the result output.
 * 
 */
public abstract class CompXMLBase extends CompBase implements CompXMLIF {
	private static final long serialVersionUID = -627614455514838897L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF cmProcess, CompDataBase compData) {
		super.compInitialization(parent, cmProcess, compData);
	}

	@Override
	public void compCompleted(DataBundleIF dataBundle) {
		// do nothing
	}

	/**
	 * Generates XML elements in result file for the component hierarchy of test.
	 * 
	 */
	@Override
	public void generateXMLResults() {
		// For "MST" delivery with an unbuilt test state, a writing component is skipped entirely:
		// no start, content or end, and none of its children are visited.
		if (this instanceof WriteResultIF && getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST") && !getCompData().isTestStateBuilt()) {
			return;
		}

		if (this instanceof WriteResultIF) {
			((WriteResultIF) this).generateCompXMLStart();
		}

		if (getCompData() instanceof NodeCompDataBase) {
			NodeCompDataBase nodeCompData = (NodeCompDataBase) getCompData();
			AlgorithmIF algorithm = nodeCompData.getAlgorithm();
			// Resets the current index of the algorithm held in the node data before getNextComp
			// steps through the children.
			algorithm.setCurrentIndex(-1);
			CompDataBase compData = algorithm.getNextComp(createAlgorithmInstruction(nodeCompData));
			CompXMLIF compOb = null;

			while (compData != null) {

				String clientCompName = ServerUtility.getCompClassName(compData, "XML");
				// The generator class name comes from the child data with the "XML" suffix, and
				// the loaded class must extend CompXMLBase or this cast throws.
				compOb = (CompXMLBase) ServerUtility.loadClass(clientCompName);
				compOb.compInitialization(this, this.getCandidateManager(), compData);
				compOb.generateXMLResults();
				compData = algorithm.getNextComp(createAlgorithmInstruction(nodeCompData));
			}
		}

		if (this instanceof WriteResultIF) {
			((WriteResultIF) this).generateCompXMLContent();
			((WriteResultIF) this).generateCompXMLEnd();
		}
	}

}
