package org.synorel.iset.isetbuilder.xmlbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The item font's handling of the Asian faces in English text, and of a face set by name.
 */
class ItemFontTest {

	@Test
	void asianFaceInEnglishTextIsInherited() {
		ItemFont font = new ItemFont("MSGothic", 0, 12, "en");
		font.checkForForeignFonts(font.getFontName());
		assertNull(font.getFontName());
	}

	@Test
	void faceSetByNameIsKeptWhenResolvedAgainstABase() {
		ItemFont font = new ItemFont(null, 0, 12, "en");
		font.setFontName("Georgia");
		font.setInheritValues(new XmlInstructionBase());
		assertEquals("Georgia", font.getFontName());
	}
}
