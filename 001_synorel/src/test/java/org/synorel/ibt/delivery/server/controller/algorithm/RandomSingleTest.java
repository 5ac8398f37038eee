package org.synorel.ibt.delivery.server.controller.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.server.common.componentdata.CompDataBase;
import org.synorel.ibt.delivery.server.common.componentdata.ItemData;
import org.synorel.ibt.delivery.server.common.componentdata.NodeCompDataBase;

/**
 * A random-single node picks, by attribute, one component of the composite's list.
 */
class RandomSingleTest {

	@Test
	void attributeSelectsTheMarkedComponentOfTheComposite() {
		ItemData first = new ItemData();
		first.setCompId("A");
		ItemData marked = new ItemData();
		marked.setCompId("B");
		marked.setAttribute(new String[] { "PICK" });
		NodeCompDataBase node = new NodeCompDataBase();
		node.setCompList(new CompDataBase[] { first, marked });
		RandomSingle algorithm = new RandomSingle();
		algorithm.initialize(null, node);

		algorithm.createSelectionList("pick");

		assertEquals("B", algorithm.getCompList()[0].getCompId());
	}
}
