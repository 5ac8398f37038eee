/*
 * Contract for component builders, which take part in the component tree through CompIF. Calls
 * such as test-mode events, test-state preparation and generation, completion and recursive
 * test-state building are routed through it. In CompBuilderBase, buildTestState walks child
 * builders through this interface and calls compCompleted once every child is built. It returns
 * false as soon as a child build fails.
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

public interface CompBuilderIF
        extends CompIF {

    void processTestModeEvent(DataBundleIF candidateWrapper, TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList);

    void prepareTestState(HashMap<Integer, TestStateWrapper> tsoList,
            PackageData packageData, String fileDir);

    void generateTestState(TestStateWrapper tsoWrapper);

    void compCompleted();

    void compCompleted(DataBundleIF candidateWrapper, TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList);
    
    boolean buildTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList, HashMap<String, ItemParameters> itemParamList);
}
