/*
 * Marks a component that contributes its own test-state instructions and cache entries before its
 * children are built.
 */
package org.synorel.ibt.delivery.server.controller.component.tsobuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.synorel.ibt.delivery.server.common.paramdata.TestStateExtension;
import org.synorel.ibt.utilities.common.paramdata.CacheCompData;

public interface ComponentTestStateIF {

    void buildCompTestState(TestStateExtension testState, HashMap<String, ArrayList<CacheCompData>> cacheList);
}
