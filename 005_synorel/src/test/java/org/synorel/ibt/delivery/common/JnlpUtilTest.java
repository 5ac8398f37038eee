package org.synorel.ibt.delivery.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JnlpUtilTest {

	@Test
	void launchSettingsGivenAsArgumentsBecomeSystemPropertiesAndTheRestIsKept() {
		String[] rest = JnlpUtil.setEnvFromArgs(
				new String[] { "-Dibt.test.jnlputil=a=b", "mode=AUTO", "launchExternalIfVista" });
		assertEquals("a=b", System.getProperty("ibt.test.jnlputil"));
		assertArrayEquals(new String[] { "mode=AUTO", "launchExternalIfVista" }, rest);
	}
}
