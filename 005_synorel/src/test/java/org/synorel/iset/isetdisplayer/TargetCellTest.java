package org.synorel.iset.isetdisplayer;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class TargetCellTest {

	@Test
	void cellWithoutInstructionIsReset() throws Exception {
		RootItemDrawArea root = (RootItemDrawArea) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RootItemDrawArea.class }, (proxy, method, args) -> null);
		TargetCell cell = new TargetCell(10);
		cell.setParentDrawArea((ItemDrawArea) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ItemDrawArea.class }, (proxy, method, args) -> root));
		assertDoesNotThrow(cell::resetDrawArea);
	}
}
