package org.synorel.ibt.delivery.common.state;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReviewParameterTest {

	@Test
	void mergingASectionSettingCarriesShowIncompleted() {
		ReviewParameter source = new ReviewParameter();
		source.setShowIncompleted(true);
		ReviewParameter target = new ReviewParameter();
		target.setReviewParameter(source);
		assertTrue(target.isShowIncompleted());
	}
}
