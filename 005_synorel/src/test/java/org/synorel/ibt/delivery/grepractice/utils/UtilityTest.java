package org.synorel.ibt.delivery.grepractice.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.synorel.ibt.delivery.grepractice.view.View;

class UtilityTest {

	@Test
	void theLaunchScreenImagesAreReadFromTheResources() throws Exception {
		String[] names = { View.ETS_PP_GRE_ICON_PC, View.ETS_PP_GRE_ICON_MAC, View.ETS_LOGO_NAME, View.GRE_LOGO_NAME,
				View.ETS_INTL_LOGO_NAME, View.ETS_LLL_LOGO_NAME, "magnification.gif" };
		for (String name : names) {
			byte[] image = Utility.extractResource(name).toByteArray();
			assertNotNull(ImageIO.read(new ByteArrayInputStream(image)), name);
		}
	}
}
