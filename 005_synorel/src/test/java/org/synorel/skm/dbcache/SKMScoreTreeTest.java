package org.synorel.skm.dbcache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SKMScoreTreeTest {

	@Test
	void grandchildrenOfTwoChildrenShareTheThirdGeneration() throws Exception {
		SKMScoreTree tree = new SKMScoreTree();
		SKMScoreNode root = new SKMScoreNode("R");
		SKMScoreNode a = new SKMScoreNode("A");
		SKMScoreNode b = new SKMScoreNode("B");
		tree.setRoot(root);
		tree.addNode(root, a);
		tree.addNode(root, b);
		tree.addNode(a, new SKMScoreNode("A1"));
		tree.addNode(b, new SKMScoreNode("B1"));
		assertEquals(3, tree.getGenerationCount());
		assertEquals(2, tree.getGeneration(3).size());
	}
}
