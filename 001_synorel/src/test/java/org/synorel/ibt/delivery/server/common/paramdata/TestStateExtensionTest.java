package org.synorel.ibt.delivery.server.common.paramdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.state.TestState;

class TestStateExtensionTest {

	private static ReviewGroup reviewGroup(int itemStartIndex) {
		ReviewGroup group = new ReviewGroup();
		group.setItemStartIndex(itemStartIndex);
		group.setReviewParam(new ReviewParameter());
		return group;
	}

	@Test
	void reviewModeHoldsEachStoredReviewGroupOnce() {
		TestState testState = new TestState("1234", "PKG");
		TestStateExtension extension = new TestStateExtension(testState);
		extension.initialSectionParameter();
		extension.addReviewGroup(reviewGroup(1));
		extension.addReviewModeReviewGroup(reviewGroup(1));
		extension.addReviewGroup(reviewGroup(4));
		extension.addReviewModeReviewGroup(reviewGroup(4));

		extension.setReviewGroupForReviewMode();

		assertEquals(2, testState.getReviewGroups().size());
		assertEquals(1, testState.getReviewGroups().get(0).getReviewParam().getSelectedItemIndex());
		assertEquals(4, testState.getReviewGroups().get(1).getReviewParam().getSelectedItemIndex());
	}
}
