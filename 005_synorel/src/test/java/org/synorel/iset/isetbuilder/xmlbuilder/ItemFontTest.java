package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The item font's handling of the Asian faces in English text.
 */
class ItemFontTest {

	@Test
	void asianFaceInEnglishTextIsInherited() {
		ItemFont font = new ItemFont("MSGothic", 0, 12, "en");
		font.checkForForeignFonts(font.getFontName());
		assertNull(font.getFontName());
	}
}
