package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.synorel.iset.common.CompositeItemResponse;
import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.instructionset.ItemInfoData;

class CompositeRespHandlerTest {

	private static ItemInfoData info() {
		return new ItemInfoData(0, null, null, null, null, true, 0, 0, null, 0, 0, 0f, 0f, 0f, 0f,
				false, false, false, false, 0f, 0f, 0, 0, 1, 1, null, 0, 0, null, "A", "S", false,
				null, 0, "n", null, false, null, null);
	}

	@Test
	void crResponseWithUnregisteredPartStillReachesRegisteredPart() {
		CompositeCRRespHandler handler = new CompositeCRRespHandler(info());
		handler.setPartInfo("P1", 1, 1, info(), false, "P1");
		GenericItemResponse p1 = new GenericItemResponse(1, 1, false);
		CompositeItemResponse response = new CompositeItemResponse(1, 1, false);
		response.setPartResponse("P2", new GenericItemResponse(1, 1, false));
		response.setPartResponse("P1", p1);
		handler.setResponse(response);
		assertSame(p1, handler.getPartRespHandler("P1").getCurrentResponse());
	}

	@Test
	void reRegisteringDragDropPartLeavesOtherPartAlone() {
		CompositeRespHandler handler = new CompositeRespHandler(info());
		handler.setPartInfo("P1", 9, 1, info(), false, "P1");
		handler.setPartInfo("P2", 1, 1, info(), false, "P2");
		handler.setPartInfo("P1", 9, 1, info(), false, "P1");
		assertEquals(1, handler.getPartRespHandler("P2").getCurrentResponse().getResponseType());
	}
}
