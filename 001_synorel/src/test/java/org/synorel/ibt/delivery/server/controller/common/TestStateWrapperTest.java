package org.synorel.ibt.delivery.server.controller.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Clone ids recorded on a test state are passed up to its parent without mixing sibling states.
 */
class TestStateWrapperTest {

	@Test
	void siblingTestStatesKeepTheirOwnCloneIds() {
		TestStateWrapper parent = new TestStateWrapper(1, "CAND", "PKG");
		TestStateWrapper first = new TestStateWrapper(2, "CAND", "PKG");
		first.setParentId(1);
		TestStateWrapper second = new TestStateWrapper(3, "CAND", "PKG");
		second.setParentId(1);
		HashMap<Integer, TestStateWrapper> all = new HashMap<Integer, TestStateWrapper>();
		all.put(1, parent);
		all.put(2, first);
		all.put(3, second);
		ArrayList<String> path = new ArrayList<String>(Arrays.asList("PKG", "SECTION"));

		first.addCloneList(all, path, new ArrayList<Integer>(Arrays.asList(10)));
		second.addCloneList(all, path, new ArrayList<Integer>(Arrays.asList(20)));

		assertEquals(Arrays.asList(10), first.getCloneList("SECTION"));
	}
}
