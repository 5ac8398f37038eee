/*
 * Defines what every component builder adds on top of CompIF: building, preparing and generating
 * test state, handling test-mode events, and telling the parent when the component has completed.
 * Builders form a tree, with each parent creating and driving its children.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.server.common.componentdata.PackageData;
import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.delivery.server.controller.common.DataBundleIF;
import org.synorel.ibt.delivery.server.controller.common.TestStateWrapper;
import org.synorel.ibt.delivery.server.controller.component.CompIF;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;
import org.synorel.ibt.utilities.common.paramdata.ItemParameters;

public interface CompBuilderIF extends CompIF
{
	public void processTestModeEvent(DataBundleIF data,
			TestStateExtension testStateExt,
			HashMap<String, ArrayList<CacheCompData>> compDepMap,
			HashMap<String, ItemParameters> itemMap);	
	
	public void prepareTestState(HashMap<Integer, TestStateWrapper> testStateMap,
			PackageData packageData);
	

	public void generateTestState(TestStateWrapper testStateWrapper);
	
	/**
	 * Method to update the parent that the current component has completed.
	 */
	public void compCompleted();
	/**
	 * Method to update the parent that the current component has completed.
	 */
	public void compCompleted(DataBundleIF data,
			TestStateExtension testStateExt,
			HashMap<String, ArrayList<CacheCompData>> compDepMap,
			HashMap<String, ItemParameters> itemMap);
	
	/**
	 * In CompBuilderBase, a node builder walks its algorithm's children and builds each one in
	 * turn. It returns false as soon as a child returns false, so callers must stop on false
	 * rather than mark the component built.
	 */
	public boolean buildTestState(final TestStateExtension testStateExt,
			final HashMap<String, ArrayList<CacheCompData>> compDependencyMap,
			final HashMap<String, ItemParameters> itemMemoryDataMap);
}
