package org.synorel.ibt.delivery.server.controller.candidate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.synorel.mst.cache.DeliveryBlock;
import org.synorel.mst.componentdata.DeliveryTemplateData;

/**
 * An MST delivery template is walked one delivery block at a time; a section asks for the next block only while one
 * is left.
 */
class DeliveryTemplateProcessTest {

	@Test
	void noBlockIsLeftAfterTheLastOne() {
		DeliveryTemplateData template = new DeliveryTemplateData("CT2DT01");
		template.setDeliveryBlock(new ArrayList<DeliveryBlock>(Arrays.asList(new DeliveryBlock(), new DeliveryBlock())));
		DeliveryTemplateProcess process = new DeliveryTemplateProcess(null, template);

		assertTrue(process.moveToNextDeliveryBlock());
		assertTrue(process.moveToNextDeliveryBlock());
		assertFalse(process.moveToNextDeliveryBlock());
	}
}
