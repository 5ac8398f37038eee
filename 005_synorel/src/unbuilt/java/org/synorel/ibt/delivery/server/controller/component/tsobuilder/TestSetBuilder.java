/*
 * Node builder for a test set. It tags every prepared test state with this component's id, and for
 * the eSKM score module it ends the built state with a recovery point server callback.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.synorel.ibt.delivery.common.instruction.clientinstruction.ServerCallback;
import org.synorel.ibt.delivery.common.instruction.serverinstruction.RecoveryPoint;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.candidate.CandidateManagerProcessIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

public class TestSetBuilder extends NodeCompBuilderBase {

	/**
	 * serial version
	 */
	private static final long serialVersionUID = -8198584280179949049L;

	@Override
	public void compInitialization(CompIF parent,
			CandidateManagerProcessIF cmp, CompDataBase data) {
		super.compInitialization(parent, cmp, data);
		
	}
	
	
	@Override
	public void prepareTestState(HashMap<Integer, TestStateWrapper> map, PackageData pckData){
		// Base preparation runs first. Then every wrapper in the map gets this component's id as
		// its test set id; an empty map changes nothing.
		super.prepareTestState(map,pckData);
		 Iterator<TestStateWrapper> it = map.values().iterator();
		 while(it.hasNext()){
			 TestStateWrapper tsw = it.next();
			 tsw.setTestSetId(getCompData().getCompId());
		 }
	}

	@Override
	public boolean buildTestState(TestStateExtension testState,
			HashMap<String, ArrayList<CacheCompData>> cacheComponentList,
			HashMap<String, ItemParameters> itemMap){
		// The base result is returned unchanged. The recovery point is appended after the base
		// content only when the score module equals "eSKM" exactly, which is case-sensitive.
		boolean retBool = super.buildTestState(testState, cacheComponentList,itemMap);
		if (getProcessData().getPackageAdminData().getScoreModule().equals("eSKM"))
			testState.addInstruction(new ServerCallback(new 
					RecoveryPoint()),true);
		return retBool;
		
	}

}
