package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

class HistogramChoiceRespHandlerTest {

	@Test
	void clearedBarStaysClearedAfterNextChange() {
		ItemInfoData info = new ItemInfoData(0, null, null, null, null, true, 0, 0, null, 0, 0, 0f, 0f, 0f, 0f,
				false, false, false, false, 0f, 0f, 0, 0, 1, 3, null, 0, 0, null, "A", "S", false,
				null, 0, "n", null, false, null, null);
		HistogramChoiceRespHandler handler = new HistogramChoiceRespHandler(info);
		handler.setNoOfResponses(2);
		handler.userResponseChanged(new int[] {0, 5});
		handler.clearResponses();
		handler.userResponseChanged(new int[] {1, 3});
		assertEquals("0", ((GenericItemResponse) handler.getCurrentResponse()).getResponse(0));
	}
}
