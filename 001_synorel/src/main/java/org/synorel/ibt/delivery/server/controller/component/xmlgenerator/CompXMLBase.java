package org.synorel.ibt.delivery.server.controller.component.xmlgenerator;

import java.util.Map;

import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.controller.algorithm.AlgorithmIF;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.component.CompBase;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.delivery.server.utility.ServerUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CompXMLBase implements the CompXMLIF interface. It is the base class for all
 * components
 * 
 * @see WriteResultIF
 */
public abstract class CompXMLBase extends CompBase implements CompXMLIF {

	/**
	 * an instance of logger
	 */
	private static final Logger Log = LoggerFactory.getLogger(CompXMLBase.class);

	/**
	 * a key used to serialize this object
	 */
	private static final long serialVersionUID = -627614455514838897L;

	/**
	 * perform general component initialization
	 */
	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase compData) {
		super.compInitialization(parent, candidateManager, compData);
	}

	/**
	 * empty method - component complete process called at the completion of a
	 * component
	 */
	@Override
	public void compCompleted(DataBundleIF dataBundle) {
	}

	/**
	 * Result writing order is start tags, then every child in algorithm order, then content, then
	 * end tags, so children nest inside the parent's start and end tags.
	 */
	@Override
	public void generateXMLResults() {

		// For the "MST" delivery method, a writing component whose test state was never built
		// produces no XML at all, including no children.
		if ((this instanceof WriteResultIF) && getProcessData().getPackageAdminData().getDeliveryMethod().equals("MST")
				&& !getCompData().isTestStateBuilt()) {
			return;
		}
		
		/**
		 * generate result only if the test setup participates in the test form
		 */
		if ((getCompData() instanceof TestSetData)) {

			/**
			 * only generate result if registered Test Appointment supplied
			 * Test Setup data
			 */
			TestSetData testSetData = (TestSetData) getCompData();

			// An empty template map means no test setup is filtered out; only a non-empty map that
			// lacks this component id skips it.
			Map<String, String> baseFormMap = getCandidateManager().getTestAppointmentData().getDeliveryTemplateIdMap();

			if (!(baseFormMap.isEmpty()) && baseFormMap.get(testSetData.getCompId()) == null) {

				Log.info("TSS XML Component: skip non-registered TSS = {}, ", testSetData.getCompId());
				return;

			}
		}

		/**
		 * Write the component start tags for components that support it
		 */
		if (this instanceof WriteResultIF) {
			((WriteResultIF) this).generateCompXMLStart();
		}

		/**
		 * If this is a node component, loop through all components and perform
		 * generate XML results
		 */
		if (getCompData() instanceof NodeCompDataBase) {

			NodeCompDataBase selCompData = (NodeCompDataBase) getCompData();
			AlgorithmIF algorithm = selCompData.getAlgorithm();
			// The algorithm index is reset to -1 so that iteration always starts from the first
			// child, even if the algorithm was walked before.
			algorithm.setCurrentIndex(-1);

			CompDataBase dataElement = algorithm.getNextComp(createAlgorithmInstruction(selCompData));
			CompXMLIF comp = null;

			while (dataElement != null) {

				// A new XML component is loaded for each child from its data class name with the
				// "XML" suffix; a class that is not a CompXMLBase fails here with a
				// ClassCastException.
				comp = (CompXMLBase) ServerUtility.loadClass(ServerUtility.getCompClassName(dataElement, "XML"));
				// The child must be initialised with this component as parent before generating,
				// since node children set the current section during initialisation.
				comp.compInitialization(this, this.getCandidateManager(), dataElement);
				comp.generateXMLResults();

				dataElement = algorithm.getNextComp(createAlgorithmInstruction(selCompData));
			}
		}

		/**
		 * Write the component content tags for components that support it
		 */
		if (this instanceof WriteResultIF) {
			((WriteResultIF) this).generateCompXMLContent();
		}

		/**
		 * Write the component end tags for components that support it
		 */
		if (this instanceof WriteResultIF) {
			((WriteResultIF) this).generateCompXMLEnd();
		}

	}
}
