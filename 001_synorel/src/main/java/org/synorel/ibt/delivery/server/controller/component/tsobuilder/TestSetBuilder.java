/*
 * After the parent builds the test set's test state, it marks the test set as built. For eSKM
 * packages with a registered test set, it then appends a recovery point server callback that
 * records its own item and instruction position.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.TestSetData;
import org.synorel.ibt.delivery.server.common.paramdata.PackageAdminData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

public class TestSetBuilder extends NodeCompBuilderBase {

	private static final long serialVersionUID = -8198584280179949049L;

	@Override
	public void compInitialization(CompIF parent, CandidateManagerProcessIF candidateManager, CompDataBase testSetData) {
		super.compInitialization(parent, candidateManager, testSetData);
	}

	@Override
	public boolean buildTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList,
			HashMap<String, ItemParameters> itemParamList) {
		// The parent builds the children first, and its result flag is returned unchanged whether
		// or not a recovery point is added.
		boolean flag = super.buildTestState(testState, cacheList, itemParamList);
		TestSetData testSetData = (TestSetData)getCompData();
		testSetData.setTestStateBuilt(true);
		PackageAdminData pkgAdminData = getProcessData().getPackageAdminData();
		if (pkgAdminData.getScoreModule().equals("eSKM") && testSetData.isRegistered()) {
			// if the test set is registered test set, then create a recovery point
			boolean isProcess = (pkgAdminData.getPkgStructure().equals("Legacy"))? true :
				getCandidateManager().getDeliveryTemplateProcess(testSetData.getCompId()).isLastDeliveryStep();
			RecoveryPoint recPoint = new RecoveryPoint(isProcess);
			testState.addInstruction(new ServerCallback(recPoint), true);
			// The indexes are read after the callback is added, so they are the item and
			// instruction positions current right after the recovery callback is added.
			recPoint.setItemIndex(testState.getItemIndex());
			recPoint.setInstIndex(testState.getInstructionIndex());
		}
		return flag;
	}
}
